/*
 * Mutable holder for one person entry in a response, carrying ID, employee number, name, phone and
 * email, plus a reason string. Every field starts null and setters store values unchecked.
 */
package kd.bos.base.user.pojo;

/**
 * 人员接口返回的单个人员数据
 */
public class ResponseData {

    /**
     * 人员ID
     */
    private Object id;

    /**
     * 工号
     */
    private String number;

    /**
     * 姓名
     */
    private String name;

    /**
     * 手机
     */
    private String phone;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 失败原因
     */
    private String reason;

    /**
     * The ID is typed Object, so its runtime type must be checked before casting; it is null until
     * set.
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Null until set; nothing here links a non-null reason to the other fields being empty.
     */
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
