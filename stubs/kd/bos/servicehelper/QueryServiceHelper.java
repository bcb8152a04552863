// 苍穹（Cosmic）平台替身：代替平台的查询服务，在 MemoryStore 的数据行上按过滤条件查询。
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        // Ignores selectFields; Cosmic returns only the selected fields.
        return new DynamicObjectCollection(new DynamicObjectType(entityName), MemoryStore.select(entityName, filters));
    }
}
