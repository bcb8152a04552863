// 苍穹（Cosmic）平台替身：平台数据库在本地的替代，按实体标识保存的内存数据行。
// 首次使用时载入 stubs/cosmic-preset.json 中平台预置的数据；引用写作 {"ref": 实体标识, "id": 行ID}。
package kd.bos.orm.query;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MemoryStore {

    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();

    private static final AtomicLong ID_SEQUENCE = new AtomicLong();

    static {
        reset();
    }

    /**
     * 清空全部数据，重新载入预置数据
     */
    public static synchronized void reset() {
        TABLES.clear();
        ID_SEQUENCE.set(2_000_000L);
        Map<String, List<Map<String, Object>>> preset;
        try (InputStream in = MemoryStore.class.getResourceAsStream("/cosmic-preset.json")) {
            preset = new ObjectMapper().readValue(in, new TypeReference<Map<String, List<Map<String, Object>>>>() { });
        } catch (IOException e) {
            throw new IllegalStateException("预置数据载入失败", e);
        }
        preset.forEach((entity, rows) -> rows.forEach(values -> {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
            row.set("id", ((Number) values.get("id")).longValue());
            rows(entity).add(row);
        }));
        preset.forEach((entity, rows) -> rows.forEach(values -> {
            DynamicObject row = findById(entity, values.get("id"));
            values.forEach((property, value) -> {
                if (value instanceof Map) {
                    Map<?, ?> ref = (Map<?, ?>) value;
                    value = findById((String) ref.get("ref"), ref.get("id"));
                } else if (value instanceof Integer) {
                    value = ((Integer) value).longValue();
                }
                row.set(property, value);
            });
        }));
    }

    /**
     * 实体的全部数据行（可增删）
     */
    public static synchronized List<DynamicObject> rows(String entity) {
        return TABLES.computeIfAbsent(entity, key -> new ArrayList<>());
    }

    /**
     * 满足全部过滤条件的数据行
     */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters) {
        return rows(entity).stream()
                .filter(row -> filters == null || java.util.Arrays.stream(filters).allMatch(f -> f == null || f.test(row)))
                .collect(Collectors.toList());
    }

    public static DynamicObject findById(String entity, Object id) {
        List<DynamicObject> rows = select(entity, new QFilter("id", QCP.equals, id).toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static long newId() {
        return ID_SEQUENCE.incrementAndGet();
    }
}
