/*
 * Mutable holder pairing an organization's full name with the reason its processing failed; both
 * fields start null and each setter stores whatever value it is given.
 */
package kd.bos.base.org.pojo;

/**
 * 根据组织全称处理失败的数据
 */
public class FailData {

    /**
     * 组织全称
     */
    private String fullName;

    /**
     * 失败原因
     */
    private String reason;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
