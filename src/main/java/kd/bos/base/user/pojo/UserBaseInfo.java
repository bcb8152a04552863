/*
 * Mutable holder of a person's basic details: a Long ID, employee number, name, email, phone and
 * gender. All fields start null and setters apply no checks.
 */
package kd.bos.base.user.pojo;

/**
 * 人员基本信息
 */
public class UserBaseInfo {

    /**
     * 人员ID
     */
    private Long id;

    /**
     * 工号
     */
    private String number;

    /**
     * 姓名
     */
    private String name;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 手机
     */
    private String phone;

    /**
     * 性别
     */
    private Integer gender;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Gender is an Integer wrapper here, while UserInfo keeps it as a String, so moving a value
     * between them needs a conversion; unboxing an unset one throws NullPointerException.
     */
    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }
}
