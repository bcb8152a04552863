/*
 * Mutable holder for one organization entry in a response, carrying its ID, code and name, plus a
 * reason string; every field starts null and the setters apply no checks.
 */
package kd.bos.base.org.pojo;

/**
 * 组织接口返回的单个组织数据
 */
public class OrgResponseData {

    /**
     * 组织ID
     */
    private Object id;

    /**
     * 编码
     */
    private String number;

    /**
     * 名称
     */
    private String name;

    /**
     * 失败原因
     */
    private String reason;

    /**
     * The ID is typed Object, so callers must check its runtime type before casting it; it stays
     * null until setId is called.
     */
    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
