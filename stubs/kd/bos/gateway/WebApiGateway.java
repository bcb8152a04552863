// 苍穹（Cosmic）平台替身：代替平台的 Web API 网关与数据日志采集器，即本项目的启动类。
// POST /kapi/app/base/<name> 的 JSON 请求体作为 Map 交给 OrgApi 或 UserApi，回答 ApiResult 的 JSON；
// GET /datalog 回答 BaseDataCollectService 采集的数据。登录不在此重建，当前用户取自设置。
// 设置（-D）：base.port（默认 8080）、base.userId（默认 1）、base.tenantId（默认 base）。
package kd.bos.gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.base.datalog.BaseDataCollectService;
import kd.bos.base.org.OrgApi;
import kd.bos.base.user.UserApi;
import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.util.JSONUtils;

public class WebApiGateway {

    private static final String API_PREFIX = "/kapi/app/base/";

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("base.port", 8080);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(API_PREFIX, WebApiGateway::handleApi);
        server.createContext("/datalog", WebApiGateway::handleDataLog);
        server.start();
        System.out.println("bos-base-webapi: http://localhost:" + port + API_PREFIX + "<name>");
    }

    private static void handleApi(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, ApiResult.fail("只接受 POST 请求", "405"));
            return;
        }
        String name = exchange.getRequestURI().getPath().substring(API_PREFIX.length());
        RequestContext context = RequestContext.get();
        context.setClientUrl("http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
        context.setCurrUserId(Long.getLong("base.userId", 1L));
        context.setTenantId(System.getProperty("base.tenantId", "base"));
        Map<String, Object> params;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            String json = new String(body.toByteArray(), StandardCharsets.UTF_8).trim();
            params = json.isEmpty() ? new HashMap<>() : JSONUtils.cast(json, Map.class);
        } catch (IOException e) {
            answer(exchange, 400, ApiResult.fail("请求体不是 JSON 对象：" + e.getMessage(), "400"));
            return;
        }
        boolean isUserApi = name.startsWith("user") || "getUser".equals(name);
        IBillWebApiPlugin plugin = isUserApi ? new UserApi() : new OrgApi();
        answer(exchange, 200, plugin.doCustomService(params));
    }

    private static void handleDataLog(HttpExchange exchange) throws IOException {
        RequestContext context = RequestContext.get();
        context.setTenantId(System.getProperty("base.tenantId", "base"));
        BaseDataCollectService service = new BaseDataCollectService();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("collectData", service.collectData());
        data.put("collectBatchData", service.collectBatchData());
        answer(exchange, 200, data);
    }

    private static void answer(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = JSONUtils.toString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
