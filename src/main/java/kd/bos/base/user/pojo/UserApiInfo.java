/*
 * Describes how one user-management API endpoint is checked: its URL, an API number used to find
 * its service configuration, the permission item ID tested on the user entity, whether data rules
 * apply, and the messages shown when the function or data check fails. UserApiSecurity builds one
 * of these per endpoint in a static table keyed by URL.
 */
package kd.bos.base.user.pojo;

public class UserApiInfo {
    private String url;
    /**
     * Matched against the number field of the API service configuration to read the endpoint's org
     * authorization switch.
     */
    private String number;
    /**
     * Permission item ID passed to both the function permission check and the data rule lookup on
     * the user entity.
     */
    private String permItemId;
    /**
     * 人员管理单据的功能权限提示信息
     */
    private String funPermMsg;
    /**
     * 人员管理单据的数据权限提示信息
     */
    private String dataPermMsg;
    /**
     *是否校验数据权限
     */
    private boolean checkDataPermission;

    public UserApiInfo(){

    }

    public UserApiInfo(String url, String number, String permItemId, boolean isCheckDataPermission, String funPermMsg, String dataPermMsg) {
        this.url = url;
        this.number = number;
        this.permItemId = permItemId;
        this.checkDataPermission = isCheckDataPermission;
        this.funPermMsg = funPermMsg;
        this.dataPermMsg = dataPermMsg;
    }

    /**
     * Leaves dataPermMsg null, so getDataPermMsg returns null for an info built this way; the add
     * endpoint is registered through this constructor with data checks turned off.
     */
    public UserApiInfo(String url, String number, String permItemId, boolean isCheckDataPermission, String funPermMsg) {
        this.url = url;
        this.number = number;
        this.permItemId = permItemId;
        this.checkDataPermission = isCheckDataPermission;
        this.funPermMsg = funPermMsg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPermItemId() {
        return permItemId;
    }

    public void setPermItemId(String permItemId) {
        this.permItemId = permItemId;
    }

    public String getFunPermMsg() {
        return funPermMsg;
    }

    public boolean isCheckDataPermission() {
        return checkDataPermission;
    }

    public void setCheckDataPermission(boolean checkDataPermission) {
        this.checkDataPermission = checkDataPermission;
    }

    public void setFunPermMsg(String funPermMsg) {
        this.funPermMsg = funPermMsg;
    }

    public String getDataPermMsg() {
        return dataPermMsg;
    }

    public void setDataPermMsg(String dataPermMsg) {
        this.dataPermMsg = dataPermMsg;
    }
}
