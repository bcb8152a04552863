/*
 * Mutable holder of one department assignment for a person: department ID and code, position, the
 * direct superior given by ID and by employee number, and two flags. Every field starts null and
 * nothing checks that IDs and codes agree.
 */
package kd.bos.base.user.pojo;

/**
 * 人员的部门信息
 */
public class UserDepartment {

    /**
     * 部门ID
     */
    private Long id;

    /**
     * 部门编码
     */
    private String dptNumber;

    /**
     * 职位
     */
    private String position;

    /**
     * 直接上级ID
     */
    private Long superiorId;

    /**
     * 直接上级工号
     */
    private String superiorNumber;

    /**
     * 是否负责人
     */
    private Boolean inCharge;

    /**
     * 是否兼职
     */
    private Boolean partTimeJob;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDptNumber() {
        return dptNumber;
    }

    public void setDptNumber(String dptNumber) {
        this.dptNumber = dptNumber;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * The superior can be given by ID, by number or by both; the two are stored independently and
     * never reconciled here.
     */
    public Long getSuperiorId() {
        return superiorId;
    }

    public void setSuperiorId(Long superiorId) {
        this.superiorId = superiorId;
    }

    public String getSuperiorNumber() {
        return superiorNumber;
    }

    public void setSuperiorNumber(String superiorNumber) {
        this.superiorNumber = superiorNumber;
    }

    /**
     * The flags are Boolean wrappers, so each has three states; testing an unset one directly in a
     * condition unboxes null and throws NullPointerException.
     */
    public Boolean getInCharge() {
        return inCharge;
    }

    public void setInCharge(Boolean inCharge) {
        this.inCharge = inCharge;
    }

    public Boolean getPartTimeJob() {
        return partTimeJob;
    }

    public void setPartTimeJob(Boolean partTimeJob) {
        this.partTimeJob = partTimeJob;
    }
}
