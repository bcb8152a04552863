/*
 * Describes one business view of an organization: the view's identifier plus the superior
 * organization in that view, given both by ID and by number. It is a plain bean with no checks, so
 * any field may be null.
 */
package kd.bos.base.org.pojo;

/**
 * 组织的业务视图信息
 */
public class OrgMultiView {

    /**
     * 视图标识
     */
    private String viewNumber;

    /**
     * 上级组织ID
     */
    private Long superOrgId;

    /**
     * 上级组织编码
     */
    private String superOrgNumber;

    public String getViewNumber() {
        return viewNumber;
    }

    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }

    public Long getSuperOrgId() {
        return superOrgId;
    }

    public void setSuperOrgId(Long superOrgId) {
        this.superOrgId = superOrgId;
    }

    public String getSuperOrgNumber() {
        return superOrgNumber;
    }

    public void setSuperOrgNumber(String superOrgNumber) {
        this.superOrgNumber = superOrgNumber;
    }
}
