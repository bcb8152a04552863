// 苍穹（Cosmic）平台替身：代替平台的组织服务接口，ServiceFactory 给出它的本地实现 OrgServiceImpl。
package kd.bos.org.api;

import java.util.List;

import kd.bos.org.model.OrgParam;

public interface IOrgService {

    /**
     * 按组织长名称新增组织
     */
    void addByFullname(List<OrgParam> params);

    /**
     * 为组织增加职能
     */
    void addDuty(List<OrgParam> params);

    /**
     * 删除组织的职能
     */
    void deleteDuty(List<OrgParam> params);
}
