/*
 * A plain bean naming a user type by both ID and number; neither field is checked, so either may
 * be null.
 */
package kd.bos.base.user.pojo;

/**
 * 用户类型对象
 */
public class UserType {

    /**
     * 用户类型ID
     */
    private Long userTypeId;

    /**
     * 用户类型标识
     */
    private String userTypeNumber;

    public Long getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(Long userTypeId) {
        this.userTypeId = userTypeId;
    }

    public String getUserTypeNumber() {
        return userTypeNumber;
    }

    public void setUserTypeNumber(String userTypeNumber) {
        this.userTypeNumber = userTypeNumber;
    }
}
