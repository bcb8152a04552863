/*
 * Decides whether the current user may call user-management API endpoints and narrows request data
 * down to the users they may act on. A static table maps each endpoint URL to its UserApiInfo.
 * checkPermission looks up the URL and reads the endpoint's org authorization switch from the API
 * service configuration. Only when that switch is on does it check the function permission and
 * fetch a data rule filter. The checkDataPermission overloads then run that filter against the
 * user entity and drop request entries whose IDs fall outside it.
 * checkPermissionForAddOrUpdateUser does both steps itself, treating new and existing users
 * differently.
 */
package kd.bos.base.user.pojo;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.UserParam;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 封装人员管理API权限判断逻辑
 */
public class UserApiSecurity {

    /**
     * API接口标识
     */
    private static final String API_URL_ADD_OR_UPDATE = "/app/base/users";
    private static final String API_URL_QUERY_USER = "/app/base/getUser";
    private static final String API_URL_QUERY_USERS_BY_NUMBERS = "/app/base/user_query";
    private static final String API_URL_ENABLE_USER = "/app/base/user_enable";
    private static final String API_URL_DISABLE_USER = "/app/base/user_disable";
    private static final String API_URL_DELETE_USER = "/app/base/user_delete";
    private static final String API_URL_ADD_USERS = "/app/base/user_add";
    private static final String API_URL_UPDATE_USERS = "/app/base/user_update";
    private static final String ENTITY_KEY_OPEN_API_SERVICE_NEW = "open_apiservice_new";
    /**
     * Boolean field on the API service record; when it is false, when the record is missing, or
     * when the field cannot be read, no permission check is made.
     */
    private static final String PRO_ORG_AUTHOR_FILTER = "org_author_filter";
    /**
     * 多语言资源所属项目标识
     */
    protected static final String SYSTEM_TYPE = "bos-base-webapi";

    /**
     * Keyed by endpoint URL; a URL absent here counts as unregistered and passes checkPermission
     * with no check at all. It is filled once in the static block below.
     */
    public static Map<String, UserApiInfo> url2ApiInfoMap = new HashMap<>();

    static {
        // The combined add-or-update endpoint and user_update share one permission item ID and the
        // same messages, and that ID is the one checkPermissionForAddOrUpdateUser tests for
        // existing users. The user_add entry's ID is the one it tests for new users, and only that
        // entry has data checks off.
        url2ApiInfoMap.put(API_URL_ADD_OR_UPDATE, new UserApiInfo(API_URL_ADD_OR_UPDATE, "users", "4715a0df000000ac", true, ResManager.loadKDString("没有人员“修改”权限。", "UserApiSecurity_9", "bos-base-webapi"), ResManager.loadKDString("没有人员“数据规则修改”权限。", "UserApiSecurity_10", "bos-base-webapi")));
        url2ApiInfoMap.put(API_URL_QUERY_USER, new UserApiInfo(API_URL_QUERY_USER, "getUser", "47150e89000000ac", true, ResManager.loadKDString("没有人员“查询”权限。", "UserApiSecurity_0", "bos-base-webapi"), ResManager.loadKDString("没有人员“数据规则查询”权限。", "UserApiSecurity_1", "bos-base-webapi")));
        url2ApiInfoMap.put(API_URL_ENABLE_USER, new UserApiInfo(API_URL_ENABLE_USER, "user_enable", "4730fc5d000000ac", true, ResManager.loadKDString("没有人员“启用”权限。", "UserApiSecurity_2", "bos-base-webapi"), ResManager.loadKDString("没有人员“数据规则启用”权限。", "UserApiSecurity_3", "bos-base-webapi")));
        url2ApiInfoMap.put(API_URL_DISABLE_USER, new UserApiInfo(API_URL_DISABLE_USER, "user_disable", "47160c2b000000ac", true, ResManager.loadKDString("没有人员“禁用”权限。", "UserApiSecurity_4", "bos-base-webapi"), ResManager.loadKDString("没有人员“数据规则禁用”权限。", "UserApiSecurity_5", "bos-base-webapi")));
        url2ApiInfoMap.put(API_URL_DELETE_USER, new UserApiInfo(API_URL_DELETE_USER, "user_delete", "4715e1f1000000ac", true, ResManager.loadKDString("没有人员“删除”权限。", "UserApiSecurity_6", "bos-base-webapi"), ResManager.loadKDString("没有人员“数据规则删除”权限。", "UserApiSecurity_7", "bos-base-webapi")));
        url2ApiInfoMap.put(API_URL_ADD_USERS, new UserApiInfo(API_URL_ADD_USERS, "user_add", "47156aff000000ac", false, ResManager.loadKDString("没有人员“新增”权限。", "UserApiSecurity_8", "bos-base-webapi")));
        url2ApiInfoMap.put(API_URL_UPDATE_USERS, new UserApiInfo(API_URL_UPDATE_USERS, "user_update", "4715a0df000000ac", true, ResManager.loadKDString("没有人员“修改”权限。", "UserApiSecurity_9", "bos-base-webapi"), ResManager.loadKDString("没有人员“数据规则修改”权限。", "UserApiSecurity_10", "bos-base-webapi")));
    }

    /**
     * 人员管理单据api编码
     */
    private static String getApiNumber(String url){
        // An unregistered URL gives an empty string instead of an exception, so the configuration
        // lookup still runs with it.
        if(getApiInfo(url) == null){
            return "";
        }
        return getApiInfo(url).getNumber();
    }

    /**
     * 人员管理单据api对应的权限项ID
     */
    private static String getApiPermItemId(String url){
        // Like the other getters below, this reads the registered info without a null check, so it
        // needs a URL that is present in the table.
        return getApiInfo(url).getPermItemId();
    }

    /**
     * 获取功能权限提示信息
     * @param url
     * @return
     */
    private static String getFunPermMsg(String url){
        return getApiInfo(url).getFunPermMsg();
    }

    /**
     * 获取人员管理的数据权限提示信息
     * @param url
     * @return
     */
    private static String getDataPermMsg(String url){
        return getApiInfo(url).getDataPermMsg();
    }

    /**
     *获取api对应权限说明对象
     * @param url
     * @return
     */
    private static UserApiInfo getApiInfo(String url){
        return url2ApiInfoMap.get(url);
    }

    /**
     * Shared service used to fetch data rule filters; it is obtained once when the class loads.
     */
    private static PermissionService permissionService = ServiceFactory.getService(PermissionService.class);

    /**
     * 是否校验数据权限
     * @param url
     * @return
     */
    private static boolean isCheckDataPermission(String url){
        return getApiInfo(url).isCheckDataPermission();
    }

    /**
     * Returns plain success when the URL is unregistered, when the switch is off, or when no data
     * rule applies. It fails with the function message when the user lacks the endpoint's
     * permission item. Otherwise it succeeds with the data rule filter and the data message, for a
     * checkDataPermission overload to apply.
     */
    public static UserApiCheckResult checkPermission(String apiUrl, Map<String,Object> params) {
        // 未登记的接口不做校验
        if (getApiInfo(apiUrl) == null){
            return UserApiCheckResult.success();
        }
        // 读取API服务配置中的组织授权过滤开关
        DynamicObject openApiServiceBizObj = BusinessDataServiceHelper.loadSingleFromCache(
                ENTITY_KEY_OPEN_API_SERVICE_NEW,
                PRO_ORG_AUTHOR_FILTER,
                new QFilter[]{
                        new QFilter("number", "=", getApiNumber(apiUrl))
                }
        );
        boolean isOrgAuthorFilter = false;
        // A missing configuration record and an error while reading the field both leave the
        // switch off, so the check is skipped rather than the call failing.
        try {
            isOrgAuthorFilter = openApiServiceBizObj != null ? openApiServiceBizObj.getBoolean(
                    PRO_ORG_AUTHOR_FILTER) : false;
        } catch (Exception e) {
            isOrgAuthorFilter = false;
        }
        // 判断是否要进行鉴权
        if (isOrgAuthorFilter) {
            long userId = RequestContext.get().getCurrUserId();
            String appId = "base";
            // 人员信息表功能权限
            if (!PermissionServiceHelper.checkPermission(userId, appId, "bos_user",
                    getApiPermItemId(apiUrl))) {
                return UserApiCheckResult.fail(getFunPermMsg(apiUrl));
            }
            // 人员信息表数据权限
            if (isCheckDataPermission(apiUrl)) {
                // A null filter means no data rule restricts this user, so plain success is
                // returned below.
                QFilter dataPermissionFilter = permissionService
                        .getDataRuleWithoutDim(userId, appId, "bos_user", getApiPermItemId(apiUrl), null);
                if (dataPermissionFilter != null) {
                    return UserApiCheckResult.success(dataPermissionFilter,
                            getDataPermMsg(apiUrl));
                }
            }
        }
        return UserApiCheckResult.success();
    }

    /**
     * 根据过滤条件过滤有人员数据权限的人员
     * @param validateFailUsers
     * @param userParams
     * @param userApiCheckResult
     */
    public static void checkDataPermission(List<UserParam> validateFailUsers, List<UserParam> userParams, UserApiCheckResult userApiCheckResult) throws IOException{
        // No filter means full data access, so nothing is removed. Otherwise the filter is run
        // once to collect every permitted user ID. Each still-successful entry whose ID is not
        // among them is removed from userParams, and a new failed UserParam carrying the check
        // message is added to validateFailUsers.
        if (userApiCheckResult.getFilter() == null) {
            return;
        }
        DynamicObjectCollection doc = QueryServiceHelper.query("bos_user", "id",
                new QFilter[] { userApiCheckResult.getFilter() });
        Set<Long> ids = doc.stream().map(object -> object.getLong("id")).collect(Collectors.toSet());
        Iterator<UserParam> iterator = userParams.iterator();
        while (iterator.hasNext()) {
            UserParam userParam = iterator.next();
            long userId = userParam.getId();
            // Entries already marked failed stay in the list untouched and are not reported a
            // second time.
            if(!userParam.isSuccess()){
                continue;
            }
            if(ids.contains(userId)){
                continue;
            }
            // A fresh object is recorded carrying only the ID, success flag and message, so
            // dataMap and the other fields of the removed entry do not reach the failure list.
            UserParam param = new UserParam();
            param.setId(userId);
            param.setSuccess(false);
            param.setMsg(userApiCheckResult.getMsg());
            validateFailUsers.add(param);
            iterator.remove();
        }
    }
    
    /**
     * 根据过滤条件过滤有人员数据权限的人员，无权限的人员记入失败结果
     * @param response
     * @param userParams
     * @param userApiCheckResult
     */
    public static void checkDataPermission(UserResult response, List<UserParam> userParams, UserApiCheckResult userApiCheckResult) {
		// Same filtering as the overload above, but each rejected entry is written to response
		// through addFailDataToUserResult, which keeps its number, name, phone and email.
		if (userApiCheckResult.getFilter() == null) {
			return;
		}
		DynamicObjectCollection doc = QueryServiceHelper.query("bos_user", "id",
				new QFilter[] { userApiCheckResult.getFilter() });
		Set<Long> ids = doc.stream().map(object -> object.getLong("id")).collect(Collectors.toSet());
		Iterator<UserParam> iterator = userParams.iterator();
		while (iterator.hasNext()) {
			UserParam userParam = iterator.next();
			long userId = userParam.getId();
			if(!userParam.isSuccess()){
				continue;
			}
			if (ids.contains(userId)) {
				continue;
			}
			addFailDataToUserResult(userParam, response, userApiCheckResult.getMsg());
			iterator.remove();
		}
    }
    
    /**
     * 根据过滤条件过滤有人员数据权限的人员
     * @param ids
     * @param userApiCheckResult
     */
    public static void checkDataPermission(List<Long> ids, UserApiCheckResult userApiCheckResult) {
        // Keeps only the IDs the filter matches and edits ids in place, so the list must be
        // mutable. Example: ids [1, 2, 3] with a permitted set of {2, 3} leaves [2, 3]. Set lookup
        // uses Long.equals, so boxed IDs compare by value.
        if (userApiCheckResult.getFilter() == null) {
            return;
        }
        DynamicObjectCollection doc = QueryServiceHelper.query("bos_user", "id",
            new QFilter[] { userApiCheckResult.getFilter() });
        Set<Long> hasPermissionIds = doc.stream().map(object -> object.getLong("id")).collect(Collectors.toSet());
        Iterator<Long> iterator = ids.iterator();
        while (iterator.hasNext()) {
            Long userId = iterator.next();
            if (hasPermissionIds.contains(userId)) {
                continue;
            }
            iterator.remove();
        }
    }

    /**
     * Treats an ID of 0 as a new user, which needs only the add permission. Any other ID is an
     * existing user: it needs the modify permission and, when a data rule exists, must be among
     * the IDs that rule matches. Rejected entries go into userResult and are removed from
     * userList. Nothing is checked when the endpoint's switch is off.
     */
    public static void checkPermissionForAddOrUpdateUser(List<UserParam> userList, UserResult userResult, String apiUrl) {
        // 读取API服务配置中的组织授权过滤开关
        DynamicObject openApiServiceBizObj = BusinessDataServiceHelper.loadSingleFromCache(
                ENTITY_KEY_OPEN_API_SERVICE_NEW,
                PRO_ORG_AUTHOR_FILTER,
                new QFilter[]{
                        new QFilter("number", "=", getApiNumber(apiUrl))
                }
        );
        boolean isOrgAuthorFilter = false;
        try {
            isOrgAuthorFilter = openApiServiceBizObj != null ? openApiServiceBizObj.getBoolean(
                    PRO_ORG_AUTHOR_FILTER) : false;
        } catch (Exception e) {
            isOrgAuthorFilter = false;
        }
        // 判断是否要进行鉴权
        if (!isOrgAuthorFilter) {
            return;
        }
        long currUserId = RequestContext.get().getCurrUserId();
        String appId = "base";
        // Both function permissions are fetched once before the loop rather than once per user.
        boolean hasNewPerm = PermissionServiceHelper
                .checkPermission(currUserId, appId, "bos_user", "47156aff000000ac");
        boolean hasModifyPerm = PermissionServiceHelper
                .checkPermission(currUserId, appId, "bos_user", "4715a0df000000ac");
        // 修改人员信息表数据权限
        QFilter qFilter = permissionService
                .getDataRuleWithoutDim(currUserId, appId, "bos_user", "4715a0df000000ac", null);
        // Stays empty when there is no data rule; the loop then skips the data check instead of
        // rejecting every existing user.
        Set<Long> hasDataPermIds = new HashSet<>();
        if (qFilter != null) {
            DynamicObjectCollection doc = QueryServiceHelper.query("bos_user", "id", new QFilter[] { qFilter });
            hasDataPermIds = doc.stream().map(object -> object.getLong("id")).collect(Collectors.toSet());
        }
        Iterator<UserParam> iterator = userList.iterator();
        while (iterator.hasNext()) {
            UserParam userParam = iterator.next();
            // Example: an entry with ID 0 and no add permission fails with the add message. An
            // entry with ID 42 passes when the caller has modify permission and the rule matches
            // {7, 42}.
            boolean isAdd = userParam.getId() == 0L;
            if (isAdd) {
                if (!hasNewPerm){
                    addFailDataToUserResult(userParam, userResult, ResManager.loadKDString("没有人员“新增”权限。", "UserApiSecurity_8", "bos-base-webapi"));
                    iterator.remove();
                }
                continue;
            }
            Long userId = userParam.getId();
            if (!hasModifyPerm) {
                addFailDataToUserResult(userParam, userResult, getFunPermMsg(apiUrl));
                iterator.remove();
                continue;
            }
            if (qFilter == null) {
                continue;
            }
            if (hasDataPermIds.contains(userId)) {
                continue;
            }
            addFailDataToUserResult(userParam, userResult, getDataPermMsg(apiUrl));
            iterator.remove();
        }
    }

    /**
     * Builds the failure record from the request entry. The ID is set only when it is non-zero, so
     * a new user's failure carries no ID. Number, name, phone and email are copied from dataMap as
     * strings when present.
     */
    private static void addFailDataToUserResult(UserParam userParam, UserResult userResult, String msg) {
        ResponseData data = new ResponseData();
        // 用户ID
        long id = userParam.getId();
        if (0 != id) {
            data.setId(String.valueOf(id));
        }
        // 失败原因
        data.setReason(msg);
        Map<String, Object> dataMap = userParam.getDataMap();
        if (null != dataMap) {
            // 用户编码
            Object number = dataMap.get("number");
            if (!Objects.isNull(number)) {
                data.setNumber(number.toString());
            }
            // 真实姓名
            Object name = dataMap.get("name");
            if (!Objects.isNull(name)) {
                data.setName(name.toString());
            }
            // 电话号码
            Object phone = dataMap.get("phone");
            if (!Objects.isNull(phone)) {
                data.setPhone(phone.toString());
            }
            // 电子邮箱
            Object email = dataMap.get("email");
            if (!Objects.isNull(email)) {
                data.setEmail(email.toString());
            }
        }
        userResult.addFailData(data);
    }
}
