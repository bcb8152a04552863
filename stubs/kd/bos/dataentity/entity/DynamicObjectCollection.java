// 苍穹（Cosmic）平台替身：代替平台的动态实体集合。
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final transient DynamicObjectType type;

    public DynamicObjectCollection(DynamicObjectType type, Collection<DynamicObject> rows) {
        super(rows);
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }
}
