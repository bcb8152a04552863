// 苍穹（Cosmic）平台替身：代替平台的人员操作参数；新建时 success 为 true，人员服务处理后写回 id、success 和 msg。
package kd.bos.permission.model;

import java.util.Map;

public class UserParam {

    /**
     * 人员ID，0 表示新人员
     */
    private long id;

    /**
     * 新增时自定义的人员ID
     */
    private long customUserId;

    /**
     * 人员数据
     */
    private Map<String, Object> dataMap;

    /**
     * 是否处理成功
     */
    private boolean success = true;

    /**
     * 失败原因
     */
    private String msg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCustomUserId() {
        return customUserId;
    }

    public void setCustomUserId(long customUserId) {
        this.customUserId = customUserId;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
