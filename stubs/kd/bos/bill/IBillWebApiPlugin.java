// 苍穹（Cosmic）平台替身：代替平台的单据 Web API 插件接口，网关把请求参数交给 doCustomService。
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public interface IBillWebApiPlugin {

    ApiResult doCustomService(Map<String, Object> params);
}
