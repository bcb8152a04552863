// 苍穹（Cosmic）平台替身：代替平台的组织工商注册信息参数，由请求 JSON 按字段填入。
package kd.bos.org.model;

import java.math.BigDecimal;
import java.util.Date;

public class CompanyParam {

    /**
     * 统一社会信用代码
     */
    private String uniformSocialCreditCode;

    /**
     * 银行账号
     */
    private String bankAccount;

    /**
     * 企业名称
     */
    private String name;

    /**
     * 企业类型
     */
    private String type;

    /**
     * 法定代表人
     */
    private String representative;

    /**
     * 注册地址
     */
    private String address;

    /**
     * 注册资本
     */
    private BigDecimal registeredCapital;

    /**
     * 成立日期
     */
    private Date establishmentDate;

    /**
     * 营业期限
     */
    private Date businessTerm;

    /**
     * 纳税登记号
     */
    private String taxRegNum;

    /**
     * 电话
     */
    private String phone;

    /**
     * 开户银行
     */
    private String depositBank;

    /**
     * 经营范围
     */
    private String bizScope;

    public String getUniformSocialCreditCode() {
        return uniformSocialCreditCode;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getRepresentative() {
        return representative;
    }

    public String getAddress() {
        return address;
    }

    public BigDecimal getRegisteredCapital() {
        return registeredCapital;
    }

    public Date getEstablishmentDate() {
        return establishmentDate;
    }

    public Date getBusinessTerm() {
        return businessTerm;
    }

    public String getTaxRegNum() {
        return taxRegNum;
    }

    public String getPhone() {
        return phone;
    }

    public String getDepositBank() {
        return depositBank;
    }

    public String getBizScope() {
        return bizScope;
    }
}
