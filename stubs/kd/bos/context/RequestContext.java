// 苍穹（Cosmic）平台替身：代替平台的请求上下文，宿主（stubs 中的网关或测试）在调用插件前按线程设置。
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CONTEXT = ThreadLocal.withInitial(RequestContext::new);

    /**
     * 请求地址
     */
    private String clientUrl;

    /**
     * 当前登录用户ID
     */
    private long currUserId;

    /**
     * 全局会话ID
     */
    private String globalSessionId;

    /**
     * 租户ID
     */
    private String tenantId;

    public static RequestContext get() {
        return CONTEXT.get();
    }

    public String getClientUrl() {
        return clientUrl;
    }

    public void setClientUrl(String clientUrl) {
        this.clientUrl = clientUrl;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
