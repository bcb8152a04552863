// 苍穹（Cosmic）平台替身：代替平台的过滤条件，在内存数据上真实求值。
// 支持 "=" 与 "in"，属性路径（如 country.number），and()/or() 按链接顺序从左到右组合；
// 引用属性按被引用行的 id 比较；值按值比较（Long 5、Integer 5、"5" 相等，true 等于 1）。
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    /**
     * 链接的条件：{是否 and, 条件}
     */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        // Only "=" and "in" are accepted and any other operator throws here, while the platform's
        // QFilter also takes comparisons such as greater than, less than and like.
        if (!QCP.equals.equals(cp) && !QCP.in.equalsIgnoreCase(cp)) {
            throw new UnsupportedOperationException("不支持的比较符：" + cp);
        }
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {Boolean.TRUE, filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {Boolean.FALSE, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * 判断一行数据是否满足条件
     */
    boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = (Boolean) nest[0] ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        Object actual = row;
        for (String name : property.split("\\.")) {
            actual = actual instanceof DynamicObject ? ((DynamicObject) actual).get(name) : null;
        }
        String key = key(actual);
        if (QCP.equals.equals(cp)) {
            return key != null && key.equals(key(value));
        }
        Collection<?> candidates = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
        return key != null && candidates.stream().anyMatch(candidate -> key.equals(key(candidate)));
    }

    private static String key(Object value) {
        if (value instanceof DynamicObject) {
            return key(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value == null ? null : value.toString();
    }
}
