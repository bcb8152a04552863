/*
 * Mutable holder of an organization's location details. Country, city and time zone each appear as
 * both a Long ID and a String code, alongside address, postcode and phone as plain strings.
 * Nothing here links an ID to its code or checks that they agree.
 */
package kd.bos.base.org.pojo;

/**
 * 组织的区域信息
 */
public class Region {

    /**
     * 国家ID
     */
    private Long countryId;

    /**
     * 国家编码
     */
    private String countryNumber;

    /**
     * 城市ID
     */
    private Long cityId;

    /**
     * 城市编码
     */
    private String cityNumber;

    /**
     * 时区ID
     */
    private Long timezoneId;

    /**
     * 时区编码
     */
    private String timezoneNumber;

    /**
     * 地址
     */
    private String address;

    /**
     * 邮编
     */
    private String postcode;

    /**
     * 电话
     */
    private String tel;

    /**
     * IDs are Long wrappers, so null means not set; unboxing an unset one into a primitive long
     * throws NullPointerException.
     */
    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public String getCountryNumber() {
        return countryNumber;
    }

    public void setCountryNumber(String countryNumber) {
        this.countryNumber = countryNumber;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public String getCityNumber() {
        return cityNumber;
    }

    public void setCityNumber(String cityNumber) {
        this.cityNumber = cityNumber;
    }

    /**
     * The time zone is stored separately from country and city, so setting a city does not fill it
     * in.
     */
    public Long getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(Long timezoneId) {
        this.timezoneId = timezoneId;
    }

    public String getTimezoneNumber() {
        return timezoneNumber;
    }

    public void setTimezoneNumber(String timezoneNumber) {
        this.timezoneNumber = timezoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Postcode and phone are kept as strings, so leading zeros and symbols such as a plus sign
     * survive unchanged.
     */
    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
