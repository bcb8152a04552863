// 苍穹（Cosmic）平台替身：代替平台的组织服务助手，交给 OrgServiceImpl 在内存数据上完成。
package kd.bos.servicehelper.org;

import java.util.List;

import kd.bos.org.api.OrgServiceImpl;
import kd.bos.org.model.OrgParam;

public class OrgUnitServiceHelper {

    private static final OrgServiceImpl ORG_SERVICE = new OrgServiceImpl();

    public static void add(List<OrgParam> params) {
        ORG_SERVICE.add(params);
    }

    public static void update(List<OrgParam> params) {
        ORG_SERVICE.update(params);
    }

    public static void freeze(List<OrgParam> params) {
        ORG_SERVICE.setFreeze(params, true);
    }

    public static void unFreeze(List<OrgParam> params) {
        ORG_SERVICE.setFreeze(params, false);
    }
}
