/*
 * Mutable request payload describing one organization to add or update. Scalar fields hold its own
 * ID, code, name, short name and comment, and give the parent and the org pattern each as both a
 * Long ID and a String code. Nested objects carry region details (Region) and company registration
 * data (CompanyParam), and a list holds business views. Getters hand back the stored references
 * themselves, so changes made through a returned list or map change this object.
 */
package kd.bos.base.org.pojo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kd.bos.org.model.CompanyParam;

/**
 * 组织新增、修改请求中的组织信息
 */
public class Organization {

    /**
     * 组织ID
     */
    private Long id;

    /**
     * 名称
     */
    private String name;

    /**
     * 编码
     */
    private String number;

    /**
     * 上级组织ID
     */
    private Long parentId;

    /**
     * 上级组织编码
     */
    private String parentNumber;

    /**
     * 组织形态ID
     */
    private Long orgPatternId;

    /**
     * 组织形态编码
     */
    private String orgPatternNumber;

    /**
     * 描述
     */
    private String comment;

    /**
     * 简称
     */
    private String simpleName;

    /**
     * 区域信息
     */
    private Region region;

    /**
     * 工商注册信息
     */
    private CompanyParam company;

    /**
     * 业务视图信息
     */
    private List<OrgMultiView> multiViews = new ArrayList<>(0);

    /**
     * 扩展属性
     */
    private Map<String, Object> extProperties;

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

    public Long getParentId() {
        return parentId;
    }

    /**
     * Nothing here ties parentId to parentNumber, or orgPatternId to orgPatternNumber; either may
     * be set alone and the pair is never checked for agreement.
     */
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public Long getOrgPatternId() {
        return orgPatternId;
    }

    public void setOrgPatternId(Long orgPatternId) {
        this.orgPatternId = orgPatternId;
    }

    public String getOrgPatternNumber() {
        return orgPatternNumber;
    }

    public void setOrgPatternNumber(String orgPatternNumber) {
        this.orgPatternNumber = orgPatternNumber;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /**
     * Returns null until setCompany is called; no default CompanyParam is created.
     */
    public CompanyParam getCompany() {
        return company;
    }

    public void setCompany(CompanyParam company) {
        this.company = company;
    }

    /**
     * Returns the live list, not a copy, so adding a view through it changes this organization; it
     * starts as an empty list rather than null.
     */
    public List<OrgMultiView> getMultiViews() {
        return multiViews;
    }

    /**
     * Keeps the given reference as is; passing null replaces the empty default, and getMultiViews
     * then returns null.
     */
    public void setMultiViews(List<OrgMultiView> multiViews) {
        this.multiViews = multiViews;
    }

    /**
     * Unlike multiViews, extProperties has no default and is null until set, so callers must
     * null-check it before reading or putting keys.
     */
    public Map<String, Object> getExtProperties() {
        return extProperties;
    }

    public void setExtProperties(Map<String, Object> extProperties) {
        this.extProperties = extProperties;
    }
}
