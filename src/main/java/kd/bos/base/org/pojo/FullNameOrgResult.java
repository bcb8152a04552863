/*
 * Collects the outcome of a batch handled by organization full name: successful entries as plain
 * strings and failures as FailData objects, each appended through its add method. Both lists start
 * empty, so the add methods never meet a null list. After a setter swaps in a caller's list, later
 * adds go into that list.
 */
package kd.bos.base.org.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据组织全称处理组织的结果
 */
public class FullNameOrgResult {

    /**
     * 成功列表
     */
    private List<String> successDataList;

    /**
     * 失败列表
     */
    private List<FailData> failDataList;

    public FullNameOrgResult(){
        successDataList = new ArrayList<>();
        failDataList = new ArrayList<>();
    }

    /**
     * 添加失败数据
     * @param failData
     */
    public void addFailData(FailData failData){
        this.failDataList.add(failData);
    }

    /**
     * 添加成功记录
     * @param successData
     */
    public void addSuccessData(String successData){
        this.successDataList.add(successData);
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes show up in this
     * result.
     */
    public List<String> getSuccessDataList() {
        return successDataList;
    }

    public void setSuccessDataList(List<String> successDataList) {
        this.successDataList = successDataList;
    }

    public List<FailData> getFailDataList() {
        return failDataList;
    }

    public void setFailDataList(List<FailData> failDataList) {
        this.failDataList = failDataList;
    }
}
