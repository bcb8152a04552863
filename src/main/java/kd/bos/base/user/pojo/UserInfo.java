/*
 * Mutable request payload describing one person to add or update. Scalar fields hold identity
 * details such as name, number, phone, email, user name, ID card, birthday, gender and the two
 * spellings of the name. Three lists hold the person's types, department assignments and contact
 * entries, and a map holds extra properties; all four start empty rather than null. Getters return
 * the stored objects themselves, so changes made through them change this UserInfo.
 */
package kd.bos.base.user.pojo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人员新增、修改请求中的人员信息
 */
public class UserInfo {

    /**
     * 人员ID
     */
    private Long id;

    /**
     * 姓名
     */
    private String name;

    /**
     * 工号
     */
    private String number;

    /**
     * 手机
     */
    private String phone;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 身份证号
     */
    private String idCard;

    /**
     * 生日
     */
    private Date birthday;

    /**
     * 性别
     */
    private String gender;

    /**
     * 姓名简拼
     */
    private String simpleSpell;

    /**
     * 姓名全拼
     */
    private String fullSpell;

    /**
     * 人员类型
     */
    private List<UserType> userTypes = new ArrayList<>(0);

    /**
     * 部门信息
     */
    private List<UserDepartment> departments = new ArrayList<>(0);

    /**
     * 联系方式
     */
    private List<UserContact> contactInfos = new ArrayList<>(0);

    /**
     * 扩展属性
     */
    private Map<String, Object> extProperties = new HashMap<>(0);

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /**
     * Date is mutable and the getter returns the same instance, so calling a setter on the
     * returned Date changes this object's birthday.
     */
    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    /**
     * Gender is a String here but an Integer in UserBaseInfo, so a value must be converted when
     * copying between the two.
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSimpleSpell() {
        return simpleSpell;
    }

    public void setSimpleSpell(String simpleSpell) {
        this.simpleSpell = simpleSpell;
    }

    public String getFullSpell() {
        return fullSpell;
    }

    public void setFullSpell(String fullSpell) {
        this.fullSpell = fullSpell;
    }

    /**
     * The list starts as an empty ArrayList with capacity 0 that grows on first add; the getter
     * returns it live, not a copy.
     */
    public List<UserType> getUserTypes() {
        return userTypes;
    }

    /**
     * Keeps the given reference; passing null replaces the empty default, and getUserTypes then
     * returns null.
     */
    public void setUserTypes(List<UserType> userTypes) {
        this.userTypes = userTypes;
    }

    public List<UserDepartment> getDepartments() {
        return departments;
    }

    /**
     * Same as the other list setters: the caller's list is stored as is and later edits to it show
     * through here.
     */
    public void setDepartments(List<UserDepartment> departments) {
        this.departments = departments;
    }

    public List<UserContact> getContactInfos() {
        return contactInfos;
    }

    public void setContactInfos(List<UserContact> contactInfos) {
        this.contactInfos = contactInfos;
    }

    /**
     * Starts as an empty HashMap, unlike Organization, where extProperties is null until set.
     */
    public Map<String, Object> getExtProperties() {
        return extProperties;
    }

    public void setExtProperties(Map<String, Object> extProperties) {
        this.extProperties = extProperties;
    }
}
