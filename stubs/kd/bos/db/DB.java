// 苍穹（Cosmic）平台替身：代替平台的数据库访问，经 JDBC 真实执行 SQL。
// 连接地址取设置 base.jdbcUrl，默认为内存中的 H2；首次连接时执行 stubs/cosmic-schema.sql 建表。
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Scanner;

public class DB {

    private static final String DEFAULT_URL = "jdbc:h2:mem:base;DB_CLOSE_DELAY=-1";

    private static Connection connection;

    /**
     * The route argument is ignored, so every query runs on the one shared connection, whereas the
     * platform uses the route to pick the database that runs the SQL.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    private static synchronized Connection getConnection() throws Exception {
        if (connection == null) {
            Connection conn = DriverManager.getConnection(System.getProperty("base.jdbcUrl", DEFAULT_URL));
            try (InputStream in = DB.class.getResourceAsStream("/cosmic-schema.sql");
                 Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter(";");
                 Statement statement = conn.createStatement()) {
                while (scanner.hasNext()) {
                    String ddl = scanner.next().trim();
                    if (!ddl.isEmpty()) {
                        statement.execute(ddl);
                    }
                }
            }
            connection = conn;
        }
        return connection;
    }
}
