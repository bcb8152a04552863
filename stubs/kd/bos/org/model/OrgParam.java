// 苍穹（Cosmic）平台替身：代替平台的组织操作参数；组织服务处理后写回 id、success 和 msg。
package kd.bos.org.model;

import java.util.Map;

public class OrgParam {

    /**
     * 组织ID
     */
    private long id;

    /**
     * 新增时自定义的组织ID
     */
    private long customOrgId;

    /**
     * 名称
     */
    private String name;

    /**
     * 编码
     */
    private String number;

    /**
     * 组织长名称
     */
    private String fullname;

    /**
     * 上级组织ID
     */
    private long parentId;

    /**
     * 组织形态ID
     */
    private long orgPatternId;

    /**
     * 其它属性
     */
    private Map<String, Object> propertyMap;

    /**
     * 职能编码 -> 职能视图
     */
    private Map<String, OrgDutyView> multiViewMap;

    /**
     * 是否处理成功
     */
    private boolean success;

    /**
     * 失败原因
     */
    private String msg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCustomOrgId() {
        return customOrgId;
    }

    public void setCustomOrgId(long customOrgId) {
        this.customOrgId = customOrgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFullname() {
        return fullname;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getOrgPatternId() {
        return orgPatternId;
    }

    public void setOrgPatternId(long orgPatternId) {
        this.orgPatternId = orgPatternId;
    }

    public Map<String, Object> getPropertyMap() {
        return propertyMap;
    }

    public void setPropertyMap(Map<String, Object> propertyMap) {
        this.propertyMap = propertyMap;
    }

    public Map<String, OrgDutyView> getMultiViewMap() {
        return multiViewMap;
    }

    public void setMultiViewMap(Map<String, OrgDutyView> multiViewMap) {
        this.multiViewMap = multiViewMap;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
