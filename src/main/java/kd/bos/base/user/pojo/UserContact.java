/*
 * A plain bean for one contact method of a user: the contact type, given both by ID and by number,
 * the contact value itself, and whether it is the default. The flag is a boxed Boolean, so it may
 * be null when unset, unlike a primitive flag.
 */
package kd.bos.base.user.pojo;

/**
 * 用户联系方式对象
 */
public class UserContact {

    /**
     * 联系方式类型ID
     */
    private Long contactTypeId;

    /**
     * 联系方式类型标识
     */
    private String contactTypeNumber;

    /**
     * 联系方式地址
     */
    private String contact;

    /**
     * 是否默认
     */
    private Boolean defaultContact;

    public Long getContactTypeId() {
        return contactTypeId;
    }

    public void setContactTypeId(Long contactTypeId) {
        this.contactTypeId = contactTypeId;
    }

    public String getContactTypeNumber() {
        return contactTypeNumber;
    }

    public void setContactTypeNumber(String contactTypeNumber) {
        this.contactTypeNumber = contactTypeNumber;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public Boolean getDefaultContact() {
        return defaultContact;
    }

    public void setDefaultContact(Boolean defaultContact) {
        this.defaultContact = defaultContact;
    }
}
