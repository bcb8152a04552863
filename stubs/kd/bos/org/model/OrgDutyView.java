// 苍穹（Cosmic）平台替身：代替平台的组织职能视图参数。
package kd.bos.org.model;

public class OrgDutyView {

    /**
     * 该职能视图中的上级组织ID
     */
    private Long parentId;

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
