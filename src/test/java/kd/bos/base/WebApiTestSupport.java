/*
 * Gives each Web API test a fresh in-memory platform and a way to invoke a plugin as the gateway
 * would. Before every test, resetPlatform empties MemoryStore, clears granted permissions and sets
 * the current user to CURRENT_USER_ID. call then sets the client URL, ending in the operation
 * name, and passes the parsed JSON map to doCustomService. switchOnAuthorFilter adds an
 * open_apiservice_new row, so later calls of that API must pass permission checks.
 */
package kd.bos.base;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.MemoryStore;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.JSONUtils;

/**
 * Web API 测试的公共部分：每个测试从预置数据开始，像网关那样设置请求上下文后调用插件
 */
public abstract class WebApiTestSupport {

    protected static final long CURRENT_USER_ID = 1L;

    @BeforeEach
    void resetPlatform() {
        MemoryStore.reset();
        PermissionServiceImpl.clear();
        RequestContext.get().setCurrUserId(CURRENT_USER_ID);
    }

    /**
     * 像网关那样调用接口：clientUrl 为请求地址，请求体为 JSON
     */
    protected ApiResult call(IBillWebApiPlugin api, String name, String json) throws IOException {
        RequestContext.get().setClientUrl("http://localhost:8080/kapi/app/base/" + name);
        // Every single quote in the test JSON becomes a double quote, so a value can never contain
        // a literal apostrophe.
        return api.doCustomService(JSONUtils.cast(json.replace('\'', '"'), Map.class));
    }

    /**
     * 打开开放接口的 org_author_filter 开关
     */
    protected void switchOnAuthorFilter(String apiNumber) {
        DynamicObject service = BusinessDataServiceHelper.newDynamicObject("open_apiservice_new");
        service.set("number", apiNumber);
        service.set("org_author_filter", true);
        MemoryStore.rows("open_apiservice_new").add(service);
    }

    protected DynamicObject row(String entity, String number) {
        // Matches on number only and gives null when no row has that number, which the tests use
        // to show that a failed entry left nothing behind.
        return BusinessDataServiceHelper.loadSingleFromCache(entity, "", new QFilter("number", QCP.equals, number).toArray());
    }
}
