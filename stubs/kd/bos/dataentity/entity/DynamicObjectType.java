// 苍穹（Cosmic）平台替身：代替平台的动态实体类型，只记实体（或分录）标识。
package kd.bos.dataentity.entity;

public class DynamicObjectType {

    /**
     * 实体标识
     */
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }
}
