/*
 * Holds the result of an organization API call as two lists of OrgResponseData, one for items that
 * succeeded and one for items that failed, each kept in the order its add method was called. The
 * constructor creates both lists empty so the add methods can be used straight away.
 */
package kd.bos.base.org.pojo;

import java.util.ArrayList;
import java.util.List;

public class OrgApiResult {

    /**
     * 处理成功的组织列表
     */
    private List<OrgResponseData> successDataList;

    /**
     * 处理失败的组织列表
     */
    private List<OrgResponseData> failDataList;

    public OrgApiResult(){
        // A capacity of zero only delays allocation until the first add, and the list still grows
        // as needed.
        this.successDataList = new ArrayList<>(0);
        this.failDataList = new ArrayList<>(0);
    }

    /**
     * 添加成功的数据
     * @param success
     */
    public void addSuccessData(OrgResponseData success){
        this.successDataList.add(success);
    }

    /**
     * 添加失败的数据
     * @param fail
     */
    public void addFailData(OrgResponseData fail){
        this.failDataList.add(fail);
    }

    public List<OrgResponseData> getSuccessDataList() {
        return successDataList;
    }

    public void setSuccessDataList(List<OrgResponseData> successDataList) {
        this.successDataList = successDataList;
    }

    public List<OrgResponseData> getFailDataList() {
        return failDataList;
    }

    public void setFailDataList(List<OrgResponseData> failDataList) {
        this.failDataList = failDataList;
    }
}
