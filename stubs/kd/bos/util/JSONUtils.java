// 苍穹（Cosmic）平台替身：代替平台的 JSON 工具，交给 Jackson 完成；忽略未知属性，按字段读写。
package kd.bos.util;

import java.io.IOException;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    public static String toString(Object obj) throws IOException {
        return MAPPER.writeValueAsString(obj);
    }

    public static <T> T cast(String json, Class<T> type, Class<?>... elementTypes) throws IOException {
        JavaType javaType = elementTypes.length == 0 ? MAPPER.constructType(type)
                : MAPPER.getTypeFactory().constructParametricType(type, elementTypes);
        return MAPPER.readValue(json, javaType);
    }
}
