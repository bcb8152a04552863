/*
 * Helpers for bill web API plugins that read code or id lists out of a request parameter map,
 * translate between entity codes ("number" field) and ids through ORM queries, and pull the
 * request path after the "kapi" prefix from the client URL. The helpers share no state and need no
 * call order, so a subclass can call any of them on its own.
 */
package kd.bos.base;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.JSONUtils;

public abstract class AbstractWebApi implements IBillWebApiPlugin {

    private static final String PARAM_KEY_NUMBERS = "numbers";
    private static final String API_URL_PREFIX = "kapi";
    protected static final String SYSTEM_TYPE = "bos-base-webapi";

    /**
     * 解析参数，根据编码映射实体数据
     *
     * @param entity
     * @return
     */
    protected Map<String, Long> getNumber2IdMapping(String entity, Set<String> numbers) {
        // An empty set returns an immutable empty map without querying, so callers must not add
        // entries to the result.
        if (CollectionUtils.isEmpty(numbers)) {
            return Collections.emptyMap();
        }

        QFilter filter = new QFilter("number", "in", numbers);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(entity, "id,number", new QFilter[]{filter});
        // Codes with no matching row are simply absent from the map; if two rows share a code, the
        // later row's id wins. When nothing matches, the immutable empty map is returned again.
        if (null != dynamicObjects && dynamicObjects.length > 0) {
            final Map<String, Long> result = new HashMap<>(numbers.size());
            for (DynamicObject dynamicObject : dynamicObjects) {
                result.put(dynamicObject.getString("number"), dynamicObject.getLong("id"));
            }
            return result;
        }
        return Collections.emptyMap();
    }

    /**
     * 根据id映射实体数据
     *
     * @param ids
     * @param entity 实体名称
     * @return
     */
    protected Map<Long, String> generateId2NumberMapping(Set<Long> ids, String entity) {
        // The map is sized from ids before the empty check, so ids must not be null; an empty set
        // gives an empty, mutable map with no query.
        final Map<Long, String> idToNumberMap = new HashMap<>(ids.size());
        if (!ids.isEmpty()) {
            final DynamicObjectCollection collection = QueryServiceHelper.query(entity, "id,number",
                    new QFilter("id", "in", ids).toArray());
            collection.forEach(data -> {
                idToNumberMap.put(data.getLong("id"), data.getString("number"));
            });
        }
        return idToNumberMap;
    }

    /**
     * 获取参数中的编码
     *
     * @param params 参数
     * @return 去重后的编码集合
     */
    protected Set<String> getNumbersFromRequestParam(final Map<String, Object> params) {
        final Object numberParams = params.get(PARAM_KEY_NUMBERS);
        if (Objects.isNull(numberParams)) return Collections.emptySet();
        // The value must be a List, or the cast throws ClassCastException; each element becomes
        // its toString form and duplicates are dropped, so ["A", 1, "A"] gives {"A", "1"}.
        final List<Object> list = (List<Object>) numberParams;
        return list.stream().map(Object::toString).collect(Collectors.toCollection(() -> new HashSet<>(list.size())));
    }

    protected Set<Object> getIdsFromRequestParam(final Map<String, Object> params, final String paramKey) {
        final Object idParams = params.get(paramKey);
        if (Objects.isNull(idParams)) return Collections.emptySet();
        // Elements keep their runtime type and are not converted to Long, and a value that is not
        // an ArrayList fails the cast.
        return new HashSet<>((ArrayList) idParams);
    }

    /**
     * Unlike getNumbersFromRequestParam, this keeps order and duplicates and rejects a missing or
     * empty list with InvalidParameterException.
     */
    protected List<String> validateNumbers(final Map<String, Object> params) throws IOException {
        final Object param = params.get(PARAM_KEY_NUMBERS);
        if (Objects.isNull(param)) {
            throw new InvalidParameterException(ResManager.loadKDString("参数numbers不存在。", "AbstractWebApi_0", SYSTEM_TYPE));
        }
        // Serialising the value to JSON and reading it back as List<String> turns whatever the
        // request parser produced into a typed string list.
        final List<String> numbers = JSONUtils.cast(JSONUtils.toString(param), List.class, String.class);
        if (CollectionUtils.isEmpty(numbers)) {
            throw new InvalidParameterException(ResManager.loadKDString("参数numbers内容为空。", "AbstractWebApi_1", SYSTEM_TYPE));
        }
        return numbers;
    }

    protected String getRequestUrl() {
        RequestContext context = RequestContext.get();
        String clientUrl = context.getClientUrl();
        // Takes the text after the last "kapi", so a client URL ending in "/kapi/v2/bd/query"
        // yields "/v2/bd/query".
        return StringUtils.substringAfterLast(clientUrl, API_URL_PREFIX);
    }

}
