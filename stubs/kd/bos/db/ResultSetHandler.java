// 苍穹（Cosmic）平台替身：代替平台的结果集处理接口。
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws Exception;
}
