// 苍穹（Cosmic）平台替身：代替平台的数据库路由。
package kd.bos.db;

public class DBRoute {

    public static final DBRoute base = new DBRoute("base");

    /**
     * 路由标识
     */
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }
}
