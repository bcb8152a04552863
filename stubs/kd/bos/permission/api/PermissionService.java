// 苍穹（Cosmic）平台替身：代替平台的权限服务接口，ServiceFactory 给出它的本地实现 PermissionServiceImpl。
package kd.bos.permission.api;

import kd.bos.orm.query.QFilter;

public interface PermissionService {

    /**
     * 用户在实体、权限项上的数据规则，没有规则时为 null
     */
    QFilter getDataRuleWithoutDim(long userId, String appId, String entityNum, String permItemId, String dimType);
}
