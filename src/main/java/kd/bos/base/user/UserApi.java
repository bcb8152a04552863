/*
 * Serves user maintenance over an open web API. One entry point sends each request URL to batch
 * add, batch update, a combined add-or-update, enable, disable, delete, a lookup by id or a lookup
 * by job number. The write routes first check API permission through UserApiSecurity, turn the
 * request map into UserParam objects, check data permission, call UserServiceHelper, and pack each
 * user's outcome into a UserResult with success and fail lists. For add and update, the posted
 * users are first resolved in bulk against stored user type, contact type, admin org and user
 * records, so that every id/number pair matches stored data; they are then validated one at a
 * time, and a user that fails is reported without aborting the batch. Several helpers read the
 * current client URL from RequestContext to tell an add call from an update call, so they behave
 * as intended only inside the matching route.
 */
package kd.bos.base.user;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.base.AbstractWebApi;
import kd.bos.base.user.pojo.ResponseData;
import kd.bos.base.user.pojo.UserApiCheckResult;
import kd.bos.base.user.pojo.UserApiSecurity;
import kd.bos.base.user.pojo.UserBaseInfo;
import kd.bos.base.user.pojo.UserContact;
import kd.bos.base.user.pojo.UserDepartment;
import kd.bos.base.user.pojo.UserInfo;
import kd.bos.base.user.pojo.UserResult;
import kd.bos.base.user.pojo.UserType;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.permission.api.IUserService;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.UserParam;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.JSONUtils;

/**
 * The request URL from getRequestUrl drives dispatch. The validation helpers instead run contains
 * checks on RequestContext's client URL against the same path constants.
 */
public class UserApi extends AbstractWebApi {

    private static final Log log = LogFactory.getLog(UserApi.class);
    /**
     * doCustomService matches these route paths exactly. userValidity and setUserBaseInfo also
     * search the client URL for the add and update paths.
     */
    private static final String API_URL_ADD_OR_UPDATE         = "/app/base/users";
    private static final String API_URL_QUERY_USER            = "/app/base/getUser";
    private static final String API_URL_QUERY_USERS_BY_NUMBERS= "/app/base/user_query";
    private static final String API_URL_ENABLE_USER           = "/app/base/user_enable";
    private static final String API_URL_DISABLE_USER          = "/app/base/user_disable";
    private static final String API_URL_DELETE_USER           = "/app/base/user_delete";
    private static final String API_URL_ADD_USERS             = "/app/base/user_add";
    private static final String API_URL_UPDATE_USERS          = "/app/base/user_update";
    /**
     * Entity keys for the stored user, user type, admin org and contact type records used in
     * id/number lookups and queries.
     */
    private static final String ENTITY_KEY_BOS_USER           = "bos_user";
    private static final String ENTITY_KEY_BOS_USER_TYPE      = "bos_usertype";
    private static final String ENTITY_KEY_BOS_ADMIN_ORG      = "bos_adminorg";
    private static final String ENTITY_KEY_BOS_CONTACT_TYPE   = "bos_user_contacttype";
    /**
     * Request map keys: users holds the posted user list, and userIds holds the ids for enable,
     * disable and delete.
     */
    private static final String PARAM_KEY_USER                = "users";
    private static final String PARAM_KEY_USER_IDS            = "userIds";

    /**
     * Configuration record of the open API service, looked up by the number user_query. Its
     * org_author_filter field turns on data-permission filtering for the number query.
     */
    private static final String ENTITY_KEY_OPEN_API_SERVICE_NEW = "open_apiservice_new";
    private static final String ORG_AUTHOR_FILTER = "org_author_filter";

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        // Dispatch needs an exact string match. Any other URL, including one that differs only by
        // a trailing slash, falls through to the 404 failure.
        String apiUrl = getRequestUrl();
        switch (apiUrl) {
            case API_URL_ADD_OR_UPDATE:
                return addOrUpdateUser(params);
            case API_URL_ADD_USERS:
                return batchAddUsers(params);
            case API_URL_UPDATE_USERS:
                return batchUpdateUsers(params);
            case API_URL_DELETE_USER:
                return deleteUsers(params);
            case API_URL_DISABLE_USER:
                return disableUsers(params);
            case API_URL_ENABLE_USER:
                return enableUsers(params);
            case API_URL_QUERY_USERS_BY_NUMBERS:
                return queryUserBaseInfoByNumbers(params);
            case API_URL_QUERY_USER:
                return queryUserByUserId(params);
            default:
                return ApiResult.fail(ResManager.loadKDString("资源不存在", "UserApi_0", "bos-base-webapi"), "404");
        }
    }

    /**
     * 批量新增用户，参数校验失败的人员放进返回值失败集合，不影响其他人员的处理
     *
     * @param params  请求参数
     * @return        返回值
     */
    private ApiResult batchAddUsers(Map<String, Object> params) {
        // Every exception is caught below and returned as a 500 failure carrying its message. This
        // includes the InvalidParameterException thrown when users is missing or empty.
        try {
            // 1. 权限校验
            UserApiCheckResult userApiCheckResult = UserApiSecurity.checkPermission(getRequestUrl(), params);
            if (!userApiCheckResult.hasRight()) {
                return ApiResult.fail(userApiCheckResult.getMsg());
            }
            // 2. 判断参数
            List<UserParam> validateFailUsers = new ArrayList<>(10);
            // Users that fail field validation are moved into validateFailUsers with
            // setSuccess(false) and a message. Only the remaining users are returned and sent to
            // the service.
            List<UserParam> users = packAddOrUpdateUserParams(params, validateFailUsers);

            // 3. 结果集
            UserResult response = new UserResult();
            // 4. 处理人员信息汇总
            this.packResponse(validateFailUsers, response);

            // 5. 调用底层接口
            if (!users.isEmpty()) {
                // Skipped when every user failed validation, which leaves a success result that
                // carries only failures.
                UserServiceHelper.add(users);
                // Each param's isSuccess and getMsg are read after the service call, so the state
                // the add leaves on the param decides which list the user lands in.
                this.packResponse(users,response);
            }
            return ApiResult.success(response);
        } catch (Exception e) {
            log.warn(e);
            return ApiResult.fail(String.format(ResManager.loadKDString("添加人员信息失败: %s", "UserApi_2", "bos-base-webapi"), e.getMessage()), "500");
        }
    }

    /**
     * 批量修改用户，校验通过与校验失败的人员分开处理
     *
     * @param params  请求参数
     * @return        返回值
     */
    private ApiResult batchUpdateUsers(Map<String, Object> params) {
        try {
            // 1. 权限校验
            UserApiCheckResult userApiCheckResult = UserApiSecurity.checkPermission(getRequestUrl(), params);
            if (!userApiCheckResult.hasRight()) {
                return ApiResult.fail(userApiCheckResult.getMsg());
            }
            // 2. 判断参数
            List<UserParam> validateFailUsers = new ArrayList<>(10);
            // Parsing matches the add route. Here the client URL holds the update path, so
            // userValidity requires a non-null, non-zero id for every user.
            List<UserParam> users= packAddOrUpdateUserParams(params, validateFailUsers);

            // 3. 判断数据权限
            UserApiSecurity.checkDataPermission(validateFailUsers, users, userApiCheckResult);

            // 4. 结果集
            UserResult response = new UserResult();
            // 5. 更新人员信息
            if (!users.isEmpty()) {
                UserServiceHelper.update(users);
                this.packResponse(users,response);
            }
            // 6. 处理人员信息汇总
            this.packResponse(validateFailUsers, response);

            return ApiResult.success(response);
        } catch (Exception e) {
            log.warn(e);
            return ApiResult.fail(String.format(ResManager.loadKDString("修改人员信息失败: %s", "UserApi_4", "bos-base-webapi"), e.getMessage()), "500");
        }
    }

    /**
     * 根据人员id查询人员信息
     */
    private ApiResult queryUserByUserId(Map<String, Object> params) {
        try {
            // 1. 权限校验
            UserApiCheckResult userApiCheckResult = UserApiSecurity.checkPermission(getRequestUrl(), params);
            if (!userApiCheckResult.hasRight()) {
                return ApiResult.fail(userApiCheckResult.getMsg());
            }

            // 2. 查询用户信息入参
            Object userId = params.get("userId");
            // A missing userId is rejected before parsing. A value that is present but not numeric
            // makes Long.valueOf throw, and the catch turns that into a 500 failure.
            if (Objects.isNull(userId)) {
                throw new InvalidParameterException(ResManager.loadKDString("参数userIds为空。", "UserApi_5", "bos-base-webapi"));
            }
            // The single id is passed as a one-element list to both the data permission check and
            // the lookup.
            List<Long> ids = new ArrayList<>(Collections.singletonList(Long.valueOf(userId.toString())));

            // 3. 判断数据权限
            UserApiSecurity.checkDataPermission(ids, userApiCheckResult);

            // 4. 调用底层方法
            return ApiResult.success(UserServiceHelper.get(ids));
        } catch (Exception e) {
            // The message is logged together with the exception and repeated in the failure
            // result.
            log.warn(String.format(ResManager.loadKDString("获取人员信息失败：%s", "UserApi_6", "bos-base-webapi"), e.getMessage()), e);
            return ApiResult.fail(String.format(ResManager.loadKDString("获取人员信息失败：%s", "UserApi_6", "bos-base-webapi"), e.getMessage()), "500");
        }
    }

    /**
     * 新增或者更新人员
     */
    private ApiResult addOrUpdateUser(Map<String, Object> params) {
        try {
            // The posted users are cast straight to UserParam, so this route skips the field
            // validation and id/number resolution that the batch routes apply.
            Object users = params.get(PARAM_KEY_USER);
            ArrayList<UserParam> userList = JSONUtils.cast(JSONUtils.toString(users), ArrayList.class, UserParam.class);

            UserResult userResult = new UserResult();
            // The permission check receives the whole list and the result object before the
            // service call. Any exception it throws ends in the 500 failure below.
            UserApiSecurity.checkPermissionForAddOrUpdateUser(userList, userResult, getRequestUrl());
            IUserService userService = ServiceFactory.getService(IUserService.class);
            userService.addOrUpdate(userList);
            // Each UserParam is read back after addOrUpdate, so the response reflects the id,
            // success flag and message each param holds after the call.
            for (UserParam userParam : userList) {
                ResponseData responseData = new ResponseData();
                // Unlike packResponse, the id is written here without a zero check, and only the
                // name is copied from the data map.
                responseData.setId(String.valueOf(userParam.getId()));
                Object name = userParam.getDataMap().get("name");
                if (!Objects.isNull(name)) {
                    responseData.setName(name.toString());
                }
                if (userParam.isSuccess()) {
                    userResult.addSuccessData(responseData);
                } else {
                    responseData.setReason(userParam.getMsg());
                    userResult.addFailData(responseData);
                }
            }
            return ApiResult.success(userResult);
        } catch (Exception e) {
            log.warn(e);
            return ApiResult.fail(String.format(ResManager.loadKDString("更新或者添加人员信息失败: %s", "UserApi_9", "bos-base-webapi"), e.getMessage()), "500");
        }
    }

    /**
     * 通过人员工号查询
     */
    private ApiResult queryUserBaseInfoByNumbers(Map<String, Object> params) {
        try {
            // validateNumbers turns the request into the list of job numbers used by the in
            // filter.
            List<String> numbers = validateNumbers(params);

            QFilter filter = new QFilter("number", "in", numbers);

            // 判断是否开启“使用所授权的业务单元对接开放api ”开关，默认是false（不开启）
            DynamicObject openApiServiceBizObj = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_KEY_OPEN_API_SERVICE_NEW, ORG_AUTHOR_FILTER, new QFilter[]{new QFilter("number", "=", "user_query")});
            boolean isOrgAuthorFilter = false;
            try {
                if (openApiServiceBizObj != null && openApiServiceBizObj.get(ORG_AUTHOR_FILTER) != null) {
                    isOrgAuthorFilter = openApiServiceBizObj.getBoolean(ORG_AUTHOR_FILTER);
                }
            }catch (Exception e){
                isOrgAuthorFilter = false;
            }

            // 如果isOrgAuthorFilter标志为true，判断用户是否有人员的查询权限
            if (isOrgAuthorFilter) {
                // Permission is checked for the calling user against the user entity in the base
                // app. Without it the query stops with a failure.
                long userId = RequestContext.get().getCurrUserId();
                String appId = "base";
                if (!PermissionServiceHelper.checkPermission(userId, appId, ENTITY_KEY_BOS_USER, "47150e89000000ac")) {
                    return ApiResult.fail(ResManager.loadKDString("没有人员的查询权限。", "UserApi_47", "bos-base-webapi"));
                }
                // 追加当前用户的数据权限过滤条件
                QFilter dataPermissionFilter = ServiceFactory.getService(PermissionService.class).getDataRuleWithoutDim(userId, appId, ENTITY_KEY_BOS_USER, "47150e89000000ac", null);
                if (dataPermissionFilter != null) {
                    filter.and(dataPermissionFilter);
                }
            }

            // Only these six fields are queried and mapped. A number with no matching user is
            // simply absent from the result.
            String selectFields = "id,name,number,email,phone,gender";
            DynamicObjectCollection userDos = QueryServiceHelper.query(ENTITY_KEY_BOS_USER, selectFields, filter.toArray());
            if (CollectionUtils.isEmpty(userDos)) {
                // An empty match still counts as success and returns an empty list.
                return ApiResult.success(Collections.emptyList());
            }
            List<UserBaseInfo> result = new ArrayList<>(userDos.size());
            for (DynamicObject userDo : userDos) {
                UserBaseInfo userDTO = new UserBaseInfo();
                userDTO.setId(userDo.getLong("id"));
                userDTO.setNumber(userDo.getString("number"));
                userDTO.setName(userDo.getString("name"));
                userDTO.setEmail(userDo.getString("email"));
                userDTO.setPhone(userDo.getString("phone"));
                userDTO.setGender(userDo.getInt("gender"));
                result.add(userDTO);
            }
            return ApiResult.success(result);
        } catch (Exception e) {
            log.warn(String.format(ResManager.loadKDString("根据人员工号查询人员基本信息失败：%s", "UserApi_10", "bos-base-webapi"), e.getMessage()), e);
            return ApiResult.fail(String.format(ResManager.loadKDString("根据人员工号查询人员基本信息失败：%s", "UserApi_10", "bos-base-webapi"), e.getMessage()), "500");
        }

    }

    /**
     * 禁用人员:
     * 1. 先判断接口权限，如果没有权限直接返回（不执行后续操作）
     * 2. 根据id和工号封装人员参数，无效的参数放进失败集合
     * 3. 判断数据权限后执行禁用
     */
    private ApiResult disableUsers(Map<String, Object> params) {
        try {
            // 1. 权限校验
            UserApiCheckResult userApiCheckResult = UserApiSecurity.checkPermission(getRequestUrl(), params);
            if (!userApiCheckResult.hasRight()) {
                return ApiResult.fail(userApiCheckResult.getMsg());
            }
            UserResult response = new UserResult();
            List<UserParam> paramList = new ArrayList<>(10);
            // Both helpers append to paramList and response, ids first and then numbers. Each
            // returns true whenever its key held any values, even if none of them were usable.
            boolean existUserIds = validateUserIdFromRequestParam(params, paramList, response);
            boolean existUserNumbers = validateUserNumberFromRequestParam(params, paramList, response);
            // Example: userIds ["x"] with no numbers gives existUserIds true but an empty
            // paramList. This check passes, and the early success below returns a result whose
            // only entry is the failure for "x".
            if (!existUserIds && !existUserNumbers) {
                return ApiResult.fail(ResManager.loadKDString("人员id和工号都不存在，参数不完整，人员禁用执行失败。", "UserApi_11", "bos-base-webapi"), "501");
            }
            // Data permission is checked on the built list before paramList's emptiness is tested,
            // so users it leaves out never reach the disable call.
            UserApiSecurity.checkDataPermission(response, paramList, userApiCheckResult);
            if (paramList.isEmpty()) {
                return ApiResult.success(response);
            }
            // Reached only when at least one user remains. packResponse then reads each param's
            // outcome after the call.
            UserServiceHelper.disable(paramList);
            // 封装支持返回信息
            packResponse(paramList, response);
            return ApiResult.success(response);
        } catch (Exception e) {
            log.warn(e);
            return ApiResult.fail(String.format(ResManager.loadKDString("禁用人员失败：%s", "UserApi_13", "bos-base-webapi"), e.getMessage()), "500");
        }
    }

    /**
     * 启用人员:
     * 1. 先判断接口权限，如果没有权限直接返回（不执行后续操作）
     * 2. 根据id和工号封装人员参数，无效的参数放进失败集合
     * 3. 判断数据权限后执行启用
     */
    private ApiResult enableUsers(Map<String, Object> params) {
        try {
            // 1. 权限校验
            UserApiCheckResult userApiCheckResult = UserApiSecurity.checkPermission(getRequestUrl(), params);
            if (!userApiCheckResult.hasRight()) {
                return ApiResult.fail(userApiCheckResult.getMsg());
            }
            UserResult response = new UserResult();
            List<UserParam> paramList = new ArrayList<>(10);
            boolean existUserIds = validateUserIdFromRequestParam(params, paramList, response);
            boolean existUserNumbers = validateUserNumberFromRequestParam(params, paramList, response);
            // The 501 failure applies only when neither userIds nor numbers carried any value.
            // Invalid entries on their own still produce a per-user result.
            if (!existUserIds && !existUserNumbers) {
                return ApiResult.fail(ResManager.loadKDString("人员id和工号都不存在，参数不完整，人员启用执行失败。", "UserApi_14", "bos-base-webapi"), "501");
            }
            UserApiSecurity.checkDataPermission(response, paramList, userApiCheckResult);
            if (paramList.isEmpty()) {
                return ApiResult.success(response);
            }
            // Enable runs only for the users left after parsing and the data permission check.
            // Their outcomes are packed after the call.
            UserServiceHelper.enable(paramList);
            // 封装支持返回信息
            packResponse(paramList, response);
            return ApiResult.success(response);
        } catch (Exception e) {
            log.warn(e);
            return ApiResult.fail(String.format(ResManager.loadKDString("启用人员失败：%s", "UserApi_16", "bos-base-webapi"), e.getMessage()), "500");
        }
    }

    /**
     * 删除人员:
     * 1. 先判断接口权限，如果没有权限直接返回（不执行后续操作）
     * 2. 根据id和工号封装人员参数，无效的参数放进失败集合
     * 3. 判断数据权限后执行删除
     */
    private ApiResult deleteUsers(Map<String, Object> params) {
        try {
            // 1. 权限校验
            UserApiCheckResult userApiCheckResult = UserApiSecurity.checkPermission(getRequestUrl(), params);
            if (!userApiCheckResult.hasRight()) {
                return ApiResult.fail(userApiCheckResult.getMsg());
            }
            UserResult response = new UserResult();
            List<UserParam> paramList = new ArrayList<>(10);
            boolean existUserIds = validateUserIdFromRequestParam(params, paramList, response);
            boolean existUserNumbers = validateUserNumberFromRequestParam(params, paramList, response);
            // As with enable and disable, the request must carry at least one id or number. An id
            // that does not parse or a number that is unknown becomes a fail entry instead.
            if (!existUserIds && !existUserNumbers) {
                return ApiResult.fail(ResManager.loadKDString("人员id和工号都不存在，参数不完整，人员删除执行失败。", "UserApi_17", "bos-base-webapi"), "501");
            }
            UserApiSecurity.checkDataPermission(response, paramList, userApiCheckResult);
            if (paramList.isEmpty()) {
                return ApiResult.success(response);
            }
            // Delete receives only the params that survived parsing and the data permission check.
            // Numbers that matched no user were already reported as failures.
            UserServiceHelper.delete(paramList);
            // 封装支持返回信息
            packResponse(paramList, response);
            return ApiResult.success(response);
        } catch (Exception e) {
            log.warn(e);
            return ApiResult.fail(String.format(ResManager.loadKDString("删除人员失败：%s", "UserApi_19", "bos-base-webapi"), e.getMessage()), "500");
        }
    }

    /**
     * 校验新增 或者修改人员数据的有效性
     *
     * @param param    新增或者修改的人员信息
     * @param userInfo 新增或者修改的人员数据
     * @return true：合法，false：非法
     */
    private boolean userValidity(UserParam param, UserInfo userInfo) {
        // The route is inferred from the client URL. If it contains the add path, name, number and
        // at least one of phone or email are mandatory; if it contains the update path, an id is
        // required. When neither path is present, only the type, department and contact checks
        // apply.
        String  clientUrl  = RequestContext.get().getClientUrl();
        boolean isAddUser  = clientUrl.contains(API_URL_ADD_USERS);
        String  name       = userInfo.getName();
        if (isAddUser && StringUtils.isEmpty(name)) {
            param.setMsg(ResManager.loadKDString("新增用户姓名必填。", "UserApi_20", "bos-base-webapi"));
            return false;
        }
        String number = userInfo.getNumber();
        if (isAddUser && StringUtils.isEmpty(number)) {
            param.setMsg(ResManager.loadKDString("新增用户工号必填。", "UserApi_21", "bos-base-webapi"));
            return false;
        }
        String phone = userInfo.getPhone();
        String email = userInfo.getEmail();
        // Either contact channel is enough: a phone with an empty email passes.
        if (isAddUser && StringUtils.isEmpty(phone) && StringUtils.isEmpty(email)) {
            param.setMsg(ResManager.loadKDString("新增用户时，手机和邮箱不能都为空。", "UserApi_22", "bos-base-webapi"));
            return false;
        }
        boolean isUpdateUser = clientUrl.contains(API_URL_UPDATE_USERS);
        if (isUpdateUser && Objects.isNull(userInfo.getId())) {
            param.setMsg(ResManager.loadKDString("修改人员信息时ID不能为空。", "UserApi_23", "bos-base-webapi"));
            return false;
        }
        // An id of 0 is rejected separately from a null id. The null case returns first, so equals
        // never sees null here.
        if (isUpdateUser && userInfo.getId().equals(0L)) {
            param.setMsg(ResManager.loadKDString("修改人员信息时，ID为0的数据不存在。", "UserApi_46", "bos-base-webapi"));
            return false;
        }
        // The first failing check writes its message to param and stops, so each user reports only
        // one reason.
        if (!userTypeValidity(param, userInfo)) {
            return false;
        }
        if (!departmentValidity(param, userInfo)) {
            return false;
        }
        return contactValidity(param, userInfo);
    }

    /**
     * 用户类型合法性校验
     *
     * @param param       人员性质管理对象
     * @param userInfo    用户信息
     * @return            校验结果 true：通过  false：不通过
     */
    private boolean userTypeValidity(UserParam param, UserInfo userInfo) {
        // Runs after fillUserTypeInfo, so a type has both id and number only when they resolved to
        // the same stored record. A lone id or a lone number means that side did not resolve.
        List<UserType> userTypes = userInfo.getUserTypes();
        if (CollectionUtils.isEmpty(userTypes)) {
            return true;
        }
        Set<String> correctTypeIds = new HashSet<>(userTypes.size());
        Set<String> errorIds = new HashSet<>(userTypes.size());
        Set<String> errorNumbers = new HashSet<>(userTypes.size());

        for (Iterator<UserType> iterator = userTypes.iterator(); iterator.hasNext(); ) {
            UserType type = iterator.next();
            Long typeId = type.getUserTypeId();
            // 管理员类型禁止添加
            if (null != typeId && "7".equals(typeId.toString())) {
                param.setMsg(ResManager.loadKDString("管理员类型禁止添加", "UserApi_26", "bos-base-webapi"));
                return false;
            }
            String typeNumber = type.getUserTypeNumber();
            // An id without a number means the id was not found. The entry is removed from the
            // list being checked through its iterator.
            if (null != typeId && StringUtils.isEmpty(typeNumber)) {
                errorIds.add(typeId.toString());
                iterator.remove();
                continue;
            }
            // A number without an id means the number was not found.
            if (null == typeId && !StringUtils.isEmpty(typeNumber)) {
                errorNumbers.add(typeNumber);
                iterator.remove();
                continue;
            }
            // A type with neither id nor number is neither counted as correct nor removed.
            if (typeId != null) {
                correctTypeIds.add(typeId.toString());
            }
        }
        // A user is rejected only when no type resolved. Unresolved entries next to at least one
        // valid type are dropped without a message: ids 3 and 99, where 99 does not exist, leave
        // {3}, and checking continues.
        if (correctTypeIds.isEmpty()) {
            String message;
            // id和number 都错误
            if (!errorIds.isEmpty() && !errorNumbers.isEmpty()) {
                message = String.format(ResManager.loadKDString("人员类型ID为：%1$s，类型编码为：%2$s的数据不存在。", "UserApi_24", "bos-base-webapi"), String.join("，", errorIds), String.join("，", errorNumbers));

            }
            // id错误
            else if (!errorIds.isEmpty()) {
                message = String.format(ResManager.loadKDString("人员类型ID为：%s的数据不存在。", "UserApi_25", "bos-base-webapi"), String.join("，", errorIds));

            }
            // number错误
            else if (!errorNumbers.isEmpty()) {
                message = String.format(ResManager.loadKDString("人员类型编码为：%s的数据不存在", "UserApi_40", "bos-base-webapi"), String.join("，", errorNumbers));

            }
            // 用户未输入人员类型
            else {
                message = ResManager.loadKDString("人员类型数据不存在。", "UserApi_41", "bos-base-webapi");
            }
            param.setMsg(message);
            return false;
        }

        // Type ids "1" (isStaff) and "6" (isRobot) must stand alone. {"1","3"} fails here, while
        // {"1"} alone passes.
        boolean isStaff = correctTypeIds.contains("1");
        if (correctTypeIds.size() > 1 && isStaff) {
            param.setMsg(ResManager.loadKDString("多用户类型中包含职员，禁止添加，职员类型不能与其它类型同时存在。", "UserApi_42", "bos-base-webapi"));
            return false;
        }
        boolean isRobot = correctTypeIds.contains("6");
        if (correctTypeIds.size() > 1 && isRobot) {
            param.setMsg(ResManager.loadKDString("多用户类型中包含机器人，禁止添加，机器人类型不能与其它类型同时存在。", "UserApi_43", "bos-base-webapi"));
            return false;
        }
        // Departments and contact entries are allowed only when the staff type is present. A user
        // with only type 3 and one department fails.
        boolean existDepartment = !CollectionUtils.isEmpty(userInfo.getDepartments());
        if (!isStaff && existDepartment) {
            param.setMsg(ResManager.loadKDString("只有职员类型用户才可以设置部门信息。", "UserApi_44", "bos-base-webapi"));
            return false;
        }
        boolean existContact = !CollectionUtils.isEmpty(userInfo.getContactInfos());
        if (!isStaff && existContact) {
            param.setMsg(ResManager.loadKDString("只有职员类型用户才可以设置联系信息。", "UserApi_45", "bos-base-webapi"));
            return false;
        }
        return true;
    }

    /**
     * 部门信息
     *
     * @param param    人员管理对象
     * @param userInfo 人员信息
     * @return true：数据合法  false：数据合不法
     */
    private boolean departmentValidity(UserParam param, UserInfo userInfo) {
        // Departments are resolved by fillDepartmentInfo beforehand, so the id/number pattern
        // shows which side failed to resolve. The first faulty department stops the check.
        List<UserDepartment> departments = userInfo.getDepartments();
        if (CollectionUtils.isEmpty(departments)) {
            return true;
        }
        for (UserDepartment department : departments) {
            Long            departmentId   = department.getId();
            String          dptNumber      = department.getDptNumber();
            if (null == departmentId && StringUtils.isEmpty(dptNumber)) {
                param.setMsg(ResManager.loadKDString("部门信息为空", "UserApi_26", "bos-base-webapi"));
                return false;
            }
            // A number with no id means the number was not found among admin orgs.
            if (null == departmentId && !StringUtils.isEmpty(dptNumber)) {
                param.setMsg(String.format(ResManager.loadKDString("编码为%s的组织部门不存在。", "UserApi_27", "bos-base-webapi"), dptNumber));
                return false;
            }
            // An id with no number means the id was not found.
            if (null != departmentId && StringUtils.isEmpty(dptNumber)) {
                param.setMsg(String.format(ResManager.loadKDString("部门ID为%s的数据不存在。", "UserApi_28", "bos-base-webapi"), departmentId));
                return false;
            }
            // Every department row needs a position.
            if (StringUtils.isEmpty(department.getPosition())) {
                param.setMsg(ResManager.loadKDString("职位不能为空", "UserApi_29", "bos-base-webapi"));
                return false;
            }
            // The superior is optional. It fails only when exactly one of id and number is left
            // after resolution: a superior id 100 that does not exist leaves the number empty, and
            // the message names ID 100.
            Long   superiorId     = department.getSuperiorId();
            if (superiorId == null && !StringUtils.isEmpty(department.getSuperiorNumber())) {
                param.setMsg(String.format(ResManager.loadKDString("编码为%s的上级人员不存在。", "UserApi_30", "bos-base-webapi"), department.getSuperiorNumber()));
                return false;
            }
            if (superiorId != null && StringUtils.isEmpty(department.getSuperiorNumber())) {
                param.setMsg(String.format(ResManager.loadKDString("ID为%s的上级人员不存在。", "UserApi_31", "bos-base-webapi"), superiorId));
                return false;
            }
        }
        return true;
    }

    /**
     * 联系方式信息
     *
     * @param param    人员管理对象
     * @param userInfo 人员信息
     * @return true：数据合法  false：数据合不法
     */
    private boolean contactValidity(UserParam param, UserInfo userInfo) {
        // Mirrors departmentValidity for contact types. After fillContactInfo, both sides missing
        // means nothing usable was given, one side alone means that side did not resolve, and the
        // contact value itself must be non-empty.
        List<UserContact> contactInfos = userInfo.getContactInfos();
        if (CollectionUtils.isEmpty(contactInfos)) {
            return true;
        }

        for (UserContact contactInfo : contactInfos) {
            Long contactTypeId = contactInfo.getContactTypeId();
            String contactTypeNumber = contactInfo.getContactTypeNumber();

            if (contactTypeId == null && StringUtils.isEmpty(contactTypeNumber)) {
                param.setMsg(ResManager.loadKDString("联系方式不存在。", "UserApi_32", "bos-base-webapi"));
                return false;
            }
            if (contactTypeId == null && !StringUtils.isEmpty(contactTypeNumber)) {
                param.setMsg(String.format(ResManager.loadKDString("编码为%s的联系方式类型不存在。", "UserApi_33", "bos-base-webapi"), contactTypeNumber));
                return false;
            }
            if (contactTypeId != null && StringUtils.isEmpty(contactTypeNumber)) {
                param.setMsg(String.format(ResManager.loadKDString("ID为%s的联系方式类型不存在。", "UserApi_34", "bos-base-webapi"), contactTypeId));
                return false;
            }
            if (StringUtils.isEmpty(contactInfo.getContact())) {
                param.setMsg(ResManager.loadKDString("联系方式字段不能为空。", "UserApi_35", "bos-base-webapi"));
                return false;
            }
        }
        return true;
    }

    /**
     * 设置基本人员的基本信息
     *
     * @param userInfo   人员信息
     * @param param      人员管理对象
     * @param properties 人员属性集合
     */
    private void setUserBaseInfo(UserInfo userInfo, UserParam param, Map<String, Object> properties) {
        // On the add route a posted id becomes the custom user id. On the update route it becomes
        // the param id that identifies the record to change, already checked non-null and non-zero
        // by userValidity.
        Long   id         = userInfo.getId();
        String clientUrl  = RequestContext.get().getClientUrl();
        if (!Objects.isNull(id) && clientUrl.contains(API_URL_ADD_USERS)) {
            // 新增人员时，使用传入的id作为自定义人员id
            param.setCustomUserId(id);
        }
        if (clientUrl.contains(API_URL_UPDATE_USERS)) {
            param.setId(id);
        }
        List<UserType> userTypes = userInfo.getUserTypes();
        // The user type ids are joined into one comma-separated string, so [1] gives "1". The
        // HashSet removes duplicates and leaves the order unspecified.
        if (!userTypes.isEmpty()) {
            Set<String> types = new HashSet<>(userTypes.size());
            for (UserType userType : userTypes) {
                types.add(userType.getUserTypeId().toString());
            }
            properties.put("usertype", String.join(",", types));
        }
        // Optional fields are copied only when present, so an absent field puts no key into the
        // data map.
        if (null != userInfo.getUserName()) {
            properties.put("username", userInfo.getUserName());
        }
        if (null != userInfo.getIdCard()) {
            properties.put("idcard", userInfo.getIdCard());
        }
        if (null != userInfo.getBirthday()) {
            properties.put("birthday", userInfo.getBirthday());
        }
        if (null != userInfo.getGender()) {
            properties.put("gender", userInfo.getGender());
        }
        if (null != userInfo.getSimpleSpell()) {
            properties.put("simplepinyin", userInfo.getSimpleSpell());
        }
        if (null != userInfo.getFullSpell()) {
            properties.put("fullpinyin", userInfo.getFullSpell());
        }
    }

    /**
     * Turns each department into a row map under entryentity. Each row holds the org and superior
     * ids resolved earlier, plus the position and the in-charge and part-time flags.
     */
    private void setUserDepInfo(UserInfo userInfo, UserParam param) {
        List<UserDepartment> departments = userInfo.getDepartments();
        if (departments.isEmpty()) {
            return;
        }
        List<Map<String, Object>> deps = new ArrayList<>(departments.size());
        // The list goes into the data map before it is filled. Rows added below are visible
        // through the same reference.
        param.getDataMap().put("entryentity", deps);

        for (UserDepartment department : departments) {
            Map<String, Object> dep = new HashMap<>(5);
            Long departmentId = department.getId();
            Long superiorId   = department.getSuperiorId();

            dep.put("dpt", departmentId);
            // The superior id may be null, since a superior is optional.
            dep.put("superior", superiorId);
            dep.put("position", department.getPosition());
            dep.put("isincharge", department.getInCharge());
            dep.put("ispartjob", department.getPartTimeJob());
            deps.add(dep);
        }
    }

    /**
     * Builds contact rows as dynamic objects of the user's contactentity row type. Each row points
     * to a contact type object that carries only the resolved id and number.
     */
    private void setUserContactInfo(UserInfo userInfo, UserParam param) {
        List<UserContact> contactInfos = userInfo.getContactInfos();
        if (contactInfos.isEmpty()) {
            return;
        }

        // A new, unsaved user object serves only as the source of the contactentity collection and
        // its row type. The filled collection is then placed in the data map.
        DynamicObject      user = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_BOS_USER);
        DynamicObjectCollection contactEntities =user.getDynamicObjectCollection("contactentity");

        for (UserContact contactInfo : contactInfos) {
            Long contactTypeId = contactInfo.getContactTypeId();
            String contactTypeNumber = contactInfo.getContactTypeNumber();

            DynamicObject contactEntity =  new DynamicObject(contactEntities.getDynamicObjectType());
            DynamicObject contactType =BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_BOS_CONTACT_TYPE);
            contactType.set("id",contactTypeId);
            contactType.set("number",contactTypeNumber);
            contactEntity.set("isdefault", contactInfo.getDefaultContact());
            contactEntity.set("contacttype", contactType);
            contactEntity.set("contact", contactInfo.getContact());
            contactEntities.add(contactEntity);
        }
        param.getDataMap().put("contactentity", contactEntities);
    }

    /**
     * 根据id参数提前封装参数，类型不正确的直接添加到失败集合
     *
     * @param params     请求参数
     * @param paramList  人员参数集合
     * @param response   结果集
     * @return           请求中是否存在人员id
     */
    private boolean validateUserIdFromRequestParam(Map<String, Object> params, List<UserParam> paramList, UserResult response) {
        // The ids arrive as a set, so duplicates in userIds collapse to one entry.
        Set<Object> ids = getIdsFromRequestParam(params, PARAM_KEY_USER_IDS);
        if (CollectionUtils.isEmpty(ids)) {
            return false;
        }
        for (Object id : ids) {
            try {
                UserParam user = new UserParam();
                // Each id is parsed from its text form. One that does not parse, such as "12a", is
                // logged and reported with its raw value while the rest go on.
                user.setId(Long.parseLong(id.toString()));
                paramList.add(user);
            } catch (Exception e) {
                log.warn(String.format(ResManager.loadKDString("人员ID类型不正确：%s", "UserApi_36", "bos-base-webapi"), id), e);
                ResponseData failData = new ResponseData();
                failData.setId(id);
                failData.setReason(String.format(ResManager.loadKDString("人员ID类型不正确：%s", "UserApi_36", "bos-base-webapi"), id));
                response.addFailData(failData);
            }
        }
        // Returns true whenever userIds held values, even if none of them parsed.
        return true;
    }

    /**
     * 根据工号批量查询人员id，不存在的工号添加到失败集合
     *
     * @param params     请求参数
     * @param paramList  人员参数集合
     * @param response   结果集
     * @return           请求中是否存在人员工号
     */
    private boolean validateUserNumberFromRequestParam(Map<String, Object> params, List<UserParam> paramList, UserResult response) {
        // Numbers found in storage are removed from this set as they match, so afterwards it holds
        // only numbers that matched no stored user.
        Set<String> numbers = getNumbersFromRequestParam(params);
        if (CollectionUtils.isEmpty(numbers)) {
            return false;
        }
        QFilter filter = new QFilter("number", "in", numbers);
        DynamicObject[] users = BusinessDataServiceHelper.load(ENTITY_KEY_BOS_USER, "", filter.toArray());
        if (users != null && users.length > 0) {
            for (DynamicObject user : users) {
                String number = user.getString("number");
                // The param carries only the number in its data map. packResponse later echoes
                // that number back.
                Map<String, Object> dataMap = new HashMap<>(1);
                dataMap.put("number", number);
                UserParam param = new UserParam();
                param.setId(user.getLong("id"));
                param.setDataMap(dataMap);
                paramList.add(param);
                numbers.remove(number);
            }
        }
        // 有些工号参数没查到，说明对应工号的人员信息不存在，作为错误数据处理
        if (!numbers.isEmpty()) {
            for (String number : numbers) {
                ResponseData failData = new ResponseData();
                failData.setNumber(number);
                failData.setReason(String.format(ResManager.loadKDString("工号为%s的人员不存在。", "UserApi_37", "bos-base-webapi"), number));
                response.addFailData(failData);
            }
        }
        return true;
    }

    /**
     * 校验传参users,并封装user数据
     *
     * @param params              传参
     * @param validateFailUsers   校验不通过人员数据
     * @return                    校验人员数据
     * @throws IOException        users参数解析失败
     */
    private List<UserParam> packAddOrUpdateUserParams(Map<String, Object> params, List<UserParam> validateFailUsers) throws IOException {
        // A missing users key or an empty parsed list throws InvalidParameterException, which the
        // calling route turns into a 500 failure for the whole request.
        Object userObjs = params.get(PARAM_KEY_USER);
        if (Objects.isNull(userObjs)) {
            throw new InvalidParameterException(ResManager.loadKDString("参数users不存在。", "UserApi_38", "bos-base-webapi"));
        }
        List<UserInfo> userInfos = JSONUtils.cast(JSONUtils.toString(userObjs), List.class, UserInfo.class);
        if (CollectionUtils.isEmpty(userInfos)) {
            throw new InvalidParameterException(ResManager.loadKDString("users参数为空。", "UserApi_39", "bos-base-webapi"));
        }
        // 校验id和number是否合法，且取出数据库中的值，保证id和number是同一个对象，而不是从页面直接发送过来的（可能没有对齐）。
        fillUserPropertiesIdAndNumber(userInfos);
        // Resolution has already updated the id and number fields on each user's type, department
        // and contact entries. The validation and set* helpers below depend on those values.
        List<UserParam> result = new ArrayList<>(userInfos.size());
        for (UserInfo userInfo : userInfos) {
            UserParam              param      = new UserParam();
            Map<String, Object>    properties = new HashMap<>(16);
            param.setDataMap(properties);

            // Extension properties are copied first, so the explicit name, number, phone and email
            // below override keys of the same name.
            properties.putAll(userInfo.getExtProperties());
            // 设置基础信息，校验失败时也用于返回结果
            if (!StringUtils.isEmpty(userInfo.getName())) {
                properties.put("name", userInfo.getName());
            }

            if (!StringUtils.isEmpty(userInfo.getNumber())) {
                properties.put("number", userInfo.getNumber());
            }

            if (!StringUtils.isEmpty(userInfo.getPhone())) {
                properties.put("phone", userInfo.getPhone());
            }

            if (!StringUtils.isEmpty(userInfo.getEmail())) {
                properties.put("email", userInfo.getEmail());
            }

            // 人员字段信息校验，不通过的放入失败集合
            if (!userValidity(param, userInfo)) {
                // 这里需要设置之前提前准备好的id
                Long id = userInfo.getId();
                if (null != id) {
                    // Both id and custom id are set so the failure entry can show the posted id.
                    // packResponse leaves the id out when it is 0.
                    param.setId(id);
                    param.setCustomUserId(id);
                }
                param.setSuccess(false);
                validateFailUsers.add(param);
                continue;
            }
            // 1. 设置人员基本信息
            setUserBaseInfo(userInfo, param, properties);
            // 2. 设置人员组织部门信息
            setUserDepInfo(userInfo, param);
            // 3. 设置人员联系方式信息
            setUserContactInfo(userInfo, param);
            // Only users that passed validation are returned. Failures stay in the caller's
            // separate list.
            result.add(param);
        }
        return result;
    }

    /**
     * 从传参的userInfos提取关联关系的id和number，统一查询后再统一设置：
     * 1. 如果上送了id但查询结果中没有对应的number，就把上送参数的number置空
     * 2. 如果查询结果中有对应的id，就把对应的number更新到上送参数的number中
     * 3. 如果没有上送id而查询结果中有number对应的id，就把该id更新到上送参数的id中
     * 此处不直接报错，由后续的校验处理
     *
     * @param userInfos               人员数据
     */
    private void fillUserPropertiesIdAndNumber(List<UserInfo> userInfos) {
        // Child entries of all users are pooled so that each entity type is looked up once for the
        // whole batch. The fill methods then change those entry objects through their setters.
        List<UserDepartment> departments = new ArrayList<>(10);
        List<UserContact>    contacts    = new ArrayList<>(10);
        List<UserType>       userTypes   = new ArrayList<>(10);

        for (UserInfo userInfo : userInfos) {
            List<UserType> types = userInfo.getUserTypes();
            if (!CollectionUtils.isEmpty(types)) {
                userTypes.addAll(types);
            }
            List<UserDepartment> deps = userInfo.getDepartments();
            if (!CollectionUtils.isEmpty(deps)) {
                departments.addAll(deps);
            }
            List<UserContact> contactInfos = userInfo.getContactInfos();
            if (!CollectionUtils.isEmpty(contactInfos)) {
                contacts.addAll(contactInfos);
            }
        }
        // The three fills touch different entry objects, so their order does not change the
        // result.
        fillUserTypeInfo(userTypes);
        fillContactInfo(contacts);
        fillDepartmentInfo(departments);
    }

    /**
     * 人员类型数据补充
     *
     * @param userTypes    人员类型
     */
    private void fillUserTypeInfo(List<UserType> userTypes) {
        if (userTypes.isEmpty()) {
            return;
        }
        Set<String> numbers = new HashSet<>(userTypes.size());
        Set<Long>   ids     = new HashSet<>(userTypes.size());
        userTypes.forEach(userType -> {
            Long userTypeId = userType.getUserTypeId();
            if (!Objects.isNull(userTypeId)) {
                ids.add(userTypeId);
            }
            String userTypeNumber = userType.getUserTypeNumber();
            if (!StringUtils.isEmpty(userTypeNumber)) {
                numbers.add(userTypeNumber);
            }
        });
        // Two lookups against the user type entity: stored ids for the posted numbers, and stored
        // numbers for the posted ids.
        Map<String, Long> typeNum2IdMap = getNumber2IdMapping(ENTITY_KEY_BOS_USER_TYPE, numbers);
        Map<Long, String> id2NumMap     = generateId2NumberMapping(ids, ENTITY_KEY_BOS_USER_TYPE);
        // A posted id takes priority: if it exists, its stored number replaces the posted one; if
        // not, the number is cleared. Without an id, a found number supplies the id. Example: id 9
        // unknown with number "A" becomes id 9 and number null; no id with "A" stored under 12
        // becomes 12/"A"; an unknown number keeps id null.
        for (UserType userType : userTypes) {
            Long paramId   = userType.getUserTypeId();
            String number  = id2NumMap.get(paramId);
            Long   userTypeId  = typeNum2IdMap.get(userType.getUserTypeNumber());

            if (null != paramId && null == number) {
                userType.setUserTypeNumber(null);
                continue;
            }
            if (null != paramId) {
                userType.setUserTypeNumber(number);
                continue;
            }
            if (null != userTypeId) {
                userType.setUserTypeId(userTypeId);
            }
        }
    }

    /**
     * 联系方式数据补充
     *
     * @param contacts  联系方式
     */
    private void fillContactInfo(List<UserContact> contacts) {
        if (contacts.isEmpty()) {
            return;
        }
        Set<String> numbers = new HashSet<>(contacts.size());
        Set<Long>   ids     = new HashSet<>(contacts.size());
        contacts.forEach(contact -> {
            Long contactTypeId = contact.getContactTypeId();
            if (!Objects.isNull(contactTypeId)) {
                ids.add(contactTypeId);
            }
            String contactTypeNumber = contact.getContactTypeNumber();
            if (!StringUtils.isEmpty(contactTypeNumber)) {
                numbers.add(contactTypeNumber);
            }
        });
        // Same lookup pair and resolution rule as for user types, applied to contact types.
        Map<String, Long> contactNum2IdMap = getNumber2IdMapping(ENTITY_KEY_BOS_CONTACT_TYPE, numbers);
        Map<Long, String> id2NumMap        = generateId2NumberMapping(ids, ENTITY_KEY_BOS_CONTACT_TYPE);
        for (UserContact contact : contacts) {
            Long paramId      = contact.getContactTypeId();
            String number     = id2NumMap.get(paramId);
            Long contactTypeId    =contactNum2IdMap.get(contact.getContactTypeNumber());

            if (null != paramId && null == number) {
                contact.setContactTypeNumber(null);
                continue;
            }
            if (null != paramId) {
                contact.setContactTypeNumber(number);
                continue;
            }
            if (null != contactTypeId) {
                contact.setContactTypeId(contactTypeId);
            }
        }
    }

    /**
     * 人员组织部门信息
     *
     * @param departments 部门集合
     */
    private void fillDepartmentInfo(List<UserDepartment> departments) {
        if (departments.isEmpty()) {
            return;
        }
        // Two separate pairs of sets: org ids and numbers for the departments, and user ids and
        // numbers for their superiors.
        Set<String> deptNumbers = new HashSet<>(departments.size());
        Set<Long>   deptIds     = new HashSet<>(departments.size());

        Set<String> userNumbers = new HashSet<>(departments.size());
        Set<Long>   userIds     = new HashSet<>(departments.size());

        departments.forEach(department -> {
            Long userId = department.getSuperiorId();
            if (!Objects.isNull(userId)) {
                userIds.add(userId);
            }
            String userNumber = department.getSuperiorNumber();
            if (!StringUtils.isEmpty(userNumber)) {
                userNumbers.add(userNumber);
            }
            Long id = department.getId();
            if (!Objects.isNull(id)) {
                deptIds.add(id);
            }
            String dptNumber = department.getDptNumber();
            if (!StringUtils.isEmpty(dptNumber)) {
                deptNumbers.add(dptNumber);
            }
        });

        // Four lookups in total, two against admin orgs and two against users, however many
        // departments there are.
        Map<String, Long> depNumToIdMap   = getNumber2IdMapping(ENTITY_KEY_BOS_ADMIN_ORG, deptNumbers);
        Map<Long, String> deptId2NumMap   = generateId2NumberMapping(deptIds, ENTITY_KEY_BOS_ADMIN_ORG);

        Map<String, Long> userNumToIdMap  = getNumber2IdMapping(ENTITY_KEY_BOS_USER, userNumbers);
        Map<Long, String> userId2NumMap   = generateId2NumberMapping(userIds, ENTITY_KEY_BOS_USER);

        departments.forEach(department -> {
            // Superior resolution and org resolution change different fields of the same
            // department, so each sees only its own inputs.
            fillDepartmentUserInfo(userNumToIdMap, userId2NumMap, department);
            fillDepartmentInfo(depNumToIdMap, deptId2NumMap, department);
        });
    }

    private void fillDepartmentUserInfo(Map<String, Long> userNumToIdMap, Map<Long, String> userId2NumMap, UserDepartment department) {
        Long paramId   = department.getSuperiorId();
        String dbUserNum  = userId2NumMap.get(paramId);
        Long   dbUserId   = userNumToIdMap.get(department.getSuperiorNumber());

        // Same rule as type resolution, applied to the superior. A posted id keeps priority, so a
        // valid id paired with another user's number ends up with the id's own number.
        if (null != paramId && StringUtils.isEmpty(dbUserNum)) {
            department.setSuperiorNumber(null);
        } else if (null != paramId) {
            department.setSuperiorNumber(dbUserNum);
        } else if (null != dbUserId) {
            department.setSuperiorId(dbUserId);
        }
    }

    private void fillDepartmentInfo(Map<String, Long> depNumToIdMap, Map<Long, String> deptId2NumMap, UserDepartment department) {
        Long paramId   = department.getId();
        String dbNumber   = deptId2NumMap.get(paramId);
        Long   dbId       = depNumToIdMap.get(department.getDptNumber());

        // Same rule for the org. Example: id 100 paired with an unrelated number gets 100's stored
        // number if 100 exists, or a null number otherwise, which departmentValidity then reports.
        if (null != paramId && StringUtils.isEmpty(dbNumber)) {
            department.setDptNumber(null);
        } else if (null != paramId) {
            department.setDptNumber(dbNumber);
        } else if (null != dbId) {
            department.setId(dbId);
        }
    }

    /**
     * 汇总用户处理结果并封装结果集
     *
     * @param paramList               人员数据
     * @param response                结果集
     */
    private void packResponse(List<UserParam> paramList, UserResult response) {
        // A null or empty list adds nothing to the result.
        if (CollectionUtils.isEmpty(paramList)) {
            return;
        }
        for (UserParam userParam : paramList) {
            ResponseData data = new ResponseData();
            long id = userParam.getId();
            // An id of 0 counts as unset and is left out of the entry, as for a failed add that
            // had no posted id.
            if (0 != id) {
                data.setId(String.valueOf(id));
            }
            Map<String, Object> dataMap = userParam.getDataMap();
            // Only number, name, phone and email are echoed from the data map. Other properties,
            // such as extension keys, stay out of the response.
            if (null != dataMap) {
                Object number = dataMap.get("number");
                if (!Objects.isNull(number)) {
                    data.setNumber(number.toString());
                }
                Object name = dataMap.get("name");
                if (!Objects.isNull(name)) {
                    data.setName(name.toString());
                }
                Object phone = dataMap.get("phone");
                if (!Objects.isNull(phone)) {
                    data.setPhone(phone.toString());
                }
                Object email = dataMap.get("email");
                if (!Objects.isNull(email)) {
                    data.setEmail(email.toString());
                }
            }
            // The success flag decides the list. Failure entries also carry the message set by
            // validation or by the service.
            if (userParam.isSuccess()) {
                response.addSuccessData(data);
            } else {
                data.setReason(userParam.getMsg());
                response.addFailData(data);
            }
        }
    }
}
