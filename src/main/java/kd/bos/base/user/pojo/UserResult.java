/*
 * Gathers per-user outcomes of a user API call as ResponseData records in a success list and a
 * fail list. UserApiSecurity appends rejected users here through addFailData. Both lists start
 * empty with capacity zero and keep entries in the order they were added.
 */
package kd.bos.base.user.pojo;

import java.util.ArrayList;
import java.util.List;

public class UserResult {
    /**
     * 成功的用户列表
     */
    private List<ResponseData> successDataList;

    /**
     * 失败的用户列表
     */
    private List<ResponseData> failDataList;

    public UserResult(){
        this.successDataList = new ArrayList<>(0);
        this.failDataList = new ArrayList<>(0);
    }

    /**
     * 添加失败的用户
     * @param failData
     */
    public void addFailData(ResponseData failData){
        this.failDataList.add(failData);
    }

    /**
     * 添加成功的用户
     * @param successData
     */
    public void addSuccessData(ResponseData successData){
        this.successDataList.add(successData);
    }

    public List<ResponseData> getSuccessDataList() {
        return successDataList;
    }

    public void setSuccessDataList(List<ResponseData> successDataList) {
        this.successDataList = successDataList;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<ResponseData> getFailDataList() {
        return failDataList;
    }

    public void setFailDataList(List<ResponseData> failDataList) {
        this.failDataList = failDataList;
    }
}
