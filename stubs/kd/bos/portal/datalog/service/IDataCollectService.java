// 苍穹（Cosmic）平台替身：代替平台数据日志采集器所调用的采集服务接口。
package kd.bos.portal.datalog.service;

import java.util.List;
import java.util.Map;

public interface IDataCollectService {

    Map<String, Object> collectData();

    List<Map<String, Object>> collectBatchData();
}
