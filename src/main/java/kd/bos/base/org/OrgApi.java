/*
 * Serves the organization open API of the base app: doCustomService routes each request by its URL
 * to a handler that adds, updates, freezes, unfreezes or queries organizations, or adds or removes
 * their business functions. Write handlers first call checkOpenApiPermission, then parse the
 * "orgs" payload. fillOrgPropertiesIdAndNumber resolves every referenced parent, pattern, country,
 * city, timezone and superior org between id and number in batched lookups. orgValidity or
 * orgBizValidity then checks each organization, and only the valid ones go to the org service.
 * Query handlers build their filter before the permission check so that check can narrow it with
 * data rules. Results are collected per organization into success and failure lists instead of
 * failing the whole batch, and any exception becomes a 500 failure.
 */
package kd.bos.base.org;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.base.AbstractWebApi;
import kd.bos.base.org.pojo.FailData;
import kd.bos.base.org.pojo.FullNameOrgResult;
import kd.bos.base.org.pojo.OrgApiResult;
import kd.bos.base.org.pojo.OrgMultiView;
import kd.bos.base.org.pojo.OrgResponseData;
import kd.bos.base.org.pojo.Organization;
import kd.bos.base.org.pojo.Region;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.CompanyParam;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

public class OrgApi extends AbstractWebApi {
    private static final Log LOGGER = LogFactory.getLog(OrgApi.class);
    /**
     * Request paths compared exactly in doCustomService. The add and update paths are also matched
     * by substring against the client URL in orgValidity and fillOrganizationParam, so changing
     * them changes validation as well as routing.
     */
    private static final String API_URL_ORGS_QUERY_BY_NUMBERS = "/app/base/org_query";
    private static final String API_URL_ORGS_ADD_BY_FULL_NAME = "/app/base/orgs";

    private static final String API_URL_ORGS_FREEZE = "/app/base/org_freeze";
    private static final String API_URL_ORGS_UN_FREEZE = "/app/base/org_unfreeze";

    private static final String API_URL_ORGS_ADD = "/app/base/org_add";
    private static final String API_URL_ORGS_UPDATE = "/app/base/org_update";
    private static final String API_URL_ORGS_QUERY_BY_BIZ = "/app/base/org_query_biz";
    private static final String API_URL_ORG_DELETE_BIZ = "/app/base/org_biz_delete";

    private static final String API_URL_ORG_ADD_BIZ = "/app/base/org_biz_add";

    /**
     * Request key holding the organization array, read both by parseOrganizations and by
     * addOrgsByFullName.
     */
    private static final String PARAM_KEY_ORG = "orgs";
    private static final String PARAM_KEY_ORG_IDS = "orgIds";
    private static final String PARAM_KEY_BIZ_ID = "bizId";

    private static final String PARAM_KEY_BIZ_NUMBER = "bizNumber";
    /**
     * Optional key of the function query. Its text is parsed with Boolean.valueOf, so only "true"
     * in any letter case selects frozen structure rows, and any other present value selects
     * unfrozen ones.
     */
    private static final String PARAM_KEY_ORG_FREEZE = "freeze";
    //ENTITY_KEY
    private static final String ENTITY_KEY_BOS_ORG = "bos_adminorg";
    /**
     * Entity whose rows link an organization to the functions it has been taken into; queried
     * through its org field in queryOrganizationByOrgBiz.
     */
    private static final String ENTITY_KEY_BOS_ORG_STRUCTURE = "bos_adminorg_structure";

    private static final String ENTITY_KEY_BOS_ORG_PATTERN = "bos_org_pattern";
    private static final String ENTITY_KEY_BD_TIMEZONE = "inte_timezone";
    private static final String ENTITY_KEY_BD_ADMIN_DIVISION = "bd_admindivision";
    private static final String ENTITY_KEY_BD_COUNTRY = "bd_country";
    private static final String FIELD_COUNTRY = "country";

    /**
     * Open API service entity and its boolean field. When the field is set on a service record,
     * checkOpenApiPermission enforces functional and data permission on the org entity for that
     * API.
     */
    private static final String ENTITY_KEY_OPEN_API_SERVICE_NEW = "open_apiservice_new";
    private static final String ORG_AUTHOR_FILTER = "org_author_filter";

    /**
     * App id passed to both permission calls in checkOpenApiPermission.
     */
    private static final String APP_ID = "base";

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        // The path is matched exactly; each handler builds its own ApiResult, and any path not
        // listed gets a failure with code 404.
        String apiUrl = getRequestUrl();//请求路径
        switch (apiUrl) {
            case API_URL_ORGS_ADD:
                return batchAddOrganizations(params);
            case API_URL_ORGS_UPDATE:
                return batchUpdateOrganizations(params);
            case API_URL_ORGS_QUERY_BY_NUMBERS:
                return queryOrgsBaseInfoByNumbers(params);
            case API_URL_ORGS_ADD_BY_FULL_NAME:
                return addOrgsByFullName(params);
            case API_URL_ORGS_FREEZE:
                return freezeOrganizations(params);
            case API_URL_ORGS_UN_FREEZE:
                return unfreezeOrganizations(params);
            case API_URL_ORG_DELETE_BIZ:
                return deleteOrgBiz(params);
            case API_URL_ORG_ADD_BIZ:
                return batchAddOrgBiz(params);
            case API_URL_ORGS_QUERY_BY_BIZ:
                return queryOrganizationByOrgBiz(params);
            default:
                return ApiResult.fail(ResManager.loadKDString("资源不存在", "OrgApi_0", "bos-base-webapi"), "404");
        }
    }

    /**
     * 批量新增组织信息
     */
    private ApiResult batchAddOrganizations(Map<String, Object> params) {
        //校验开放接口的权限
        String checkOpenApiPermissionResult = checkOpenApiPermission("org_add", null);
        // A non-empty message means the permission check failed; it is returned as a plain failure
        // before the payload is parsed. No filter is passed because adding does not query data.
        if (StringUtils.isNotEmpty(checkOpenApiPermissionResult)) {
            return ApiResult.fail(checkOpenApiPermissionResult);
        }
        try {
            //1. 校验请求参数
            List<OrgParam> validateFailOrgs = new ArrayList<>(10);
            // Splits the payload into organizations that passed validation, which are returned,
            // and ones that failed, which are collected into validateFailOrgs with success false
            // and a reason. A missing or empty orgs key throws here and ends in the 500 branch
            // below.
            List<OrgParam> organizations = packAddOrUpdateOrgParams(params, validateFailOrgs);
            //2. 封装结果集
            OrgApiResult response = new OrgApiResult();
            // Validation failures are packed first, so in the response they come before the
            // outcomes of the save.
            packResponse(validateFailOrgs, response);
            //3. 保存数据
            if (!organizations.isEmpty()) {
                // Only validated organizations reach the service; after the call each param's
                // success flag and message decide where packResponse files it. Example: three orgs
                // where one has no name give one failure entry from validation plus two entries
                // from the save.
                OrgUnitServiceHelper.add(organizations);
                packResponse(organizations, response);
            }
            //4. 返回结果
            return ApiResult.success(response);
        } catch (Exception e) {
            // Anything thrown, including by the save itself, fails the whole request with code 500
            // and the exception message; entries gathered in response so far are not returned.
            LOGGER.warn(String.format(ResManager.loadKDString("新增组织信息失败：%s", "OrgApi_2", "bos-base-webapi"),
                    e.getMessage()), e);
            return ApiResult.fail(String.format(ResManager.loadKDString("新增组织信息失败：%s", "OrgApi_2", "bos-base-webapi"),
                    e.getMessage()), "500");
        }
    }

    /**
     * 批量修改组织信息
     */
    private ApiResult batchUpdateOrganizations(Map<String, Object> params) {
        //校验开放接口的权限
        String checkOpenApiPermissionResult = checkOpenApiPermission("org_update", null);
        if (StringUtils.isNotEmpty(checkOpenApiPermissionResult)) {
            return ApiResult.fail(checkOpenApiPermissionResult);
        }

        try {
            //1. 校验请求参数
            List<OrgParam> validateFails = new ArrayList<>(10);
            // Same path as the add handler; orgValidity and fillOrganizationParam tell the two
            // apart by the client URL. Here every org must carry an id, which becomes the param id
            // instead of a custom id.
            List<OrgParam> organizations = packAddOrUpdateOrgParams(params, validateFails);
            //2. 封装结果集
            OrgApiResult response = new OrgApiResult();
            packResponse(validateFails, response);
            //3. 保存数据
            if (!organizations.isEmpty()) {
                // Only organizations that passed validation are updated; each param's outcome is
                // then packed after the validation failures.
                OrgUnitServiceHelper.update(organizations);
                packResponse(organizations, response);
            }
            //4. 返回结果
            return ApiResult.success(response);
        } catch (Exception e) {
            LOGGER.warn(String.format(ResManager.loadKDString("修改组织信息失败：%s", "OrgApi_4", "bos-base-webapi"),
                    e.getMessage()), e);
            return ApiResult.fail(String.format(ResManager.loadKDString("修改组织信息失败：%s", "OrgApi_4", "bos-base-webapi"),
                    e.getMessage()), "500");
        }
    }

    /**
     * 组织增加相关职能 找到orgservice 调用addduty
     */
    private ApiResult batchAddOrgBiz(Map<String, Object> params) {
        //校验开放接口的权限
        String checkOpenApiPermissionResult = checkOpenApiPermission("org_biz_add", null);
        if (StringUtils.isNotEmpty(checkOpenApiPermissionResult)) {
            return ApiResult.fail(checkOpenApiPermissionResult);
        }
        try {
            // The org service is fetched per request; it performs the actual duty change.
            IOrgService orgService = ServiceFactory.getService(IOrgService.class);
            OrgApiResult response = new OrgApiResult();
            // Passing true requires every function view to name a resolvable superior
            // organization. Orgs that fail are packed into response inside packOrgBizParams,
            // before the service runs.
            List<OrgParam> orgParams = packOrgBizParams(params, response, true);
            if (!orgParams.isEmpty()) {
                // addDuty receives only orgs with an id and at least one valid view, each carrying
                // a map from view number to a duty view holding the superior org id.
                orgService.addDuty(orgParams);
                packResponse(orgParams, response);
            }
            return ApiResult.success(response);
        } catch (Exception e) {
            LOGGER.warn(String.format(ResManager.loadKDString("组织增加职能失败：%s", "OrgApi_44", "bos-base-webapi"),
                    e.getMessage()), e);
            return ApiResult.fail(String.format(ResManager.loadKDString("组织增加职能失败：%s", "OrgApi_44", "bos-base-webapi"),
                    e.getMessage()), "500");
        }
    }

    /**
     * 组织删除相关职能
     */
    private ApiResult deleteOrgBiz(Map<String, Object> params) {
        //校验开放接口的权限
        String checkOpenApiPermissionResult = checkOpenApiPermission("org_biz_delete", null);
        if (StringUtils.isNotEmpty(checkOpenApiPermissionResult)) {
            return ApiResult.fail(checkOpenApiPermissionResult);
        }
        try {
            OrgApiResult response = new OrgApiResult();
            // Passing false means only a view number is required per view; superior organization
            // details are not checked for removal.
            List<OrgParam> orgParams = packOrgBizParams(params, response, false);
            if (!orgParams.isEmpty()) {
                ServiceFactory.getService(IOrgService.class).deleteDuty(orgParams);
                packResponse(orgParams, response);
            }
            return ApiResult.success(response);
        } catch (Exception e) {
            LOGGER.warn(String.format(ResManager.loadKDString("组织删除职能失败：%s", "OrgApi_45", "bos-base-webapi"),
                    e.getMessage()), e);
            return ApiResult.fail(String.format(ResManager.loadKDString("组织删除职能失败：%s", "OrgApi_45", "bos-base-webapi"),
                    e.getMessage()), "500");
        }
    }

    /**
     * 封装组织增加或删除职能的参数，校验失败的组织放入结果集的失败列表
     *
     * @param params   请求参数值
     * @param response 结果集
     * @param isAdd    是否增加职能（增加时职能须有上级组织）
     * @return 校验通过的组织职能参数
     * @throws IOException io流异常
     */
    private List<OrgParam> packOrgBizParams(Map<String, Object> params, OrgApiResult response, boolean isAdd)
            throws IOException {
        // Throws InvalidParameterException when orgs is missing or empty, which both callers turn
        // into a 500 failure.
        List<Organization> organizations = parseOrganizations(params);
        //补全职能中的上级组织
        fillOrgPropertiesIdAndNumber(organizations);

        List<OrgParam> validateFails = new ArrayList<>(10);
        List<OrgParam> result = new ArrayList<>(organizations.size());
        for (Organization organization : organizations) {
            // Name and number are copied before validation so that failure entries still show
            // which organization they refer to.
            OrgParam param = new OrgParam();
            param.setName(organization.getName());
            param.setNumber(organization.getNumber());
            if (!orgBizValidity(param, organization, isAdd)) {
                param.setSuccess(false);
                validateFails.add(param);
                continue;
            }
            // Only valid orgs get their view map; failed ones keep just their message and are
            // packed below.
            setOrgMultiViews(param, organization);
            result.add(param);
        }
        packResponse(validateFails, response);
        return result;
    }

    /**
     * 校验组织职能信息
     *
     * @param param        组织param
     * @param organization 组织实体
     * @param isAdd        是否增加职能
     * @return 是否合法
     */
    private boolean orgBizValidity(OrgParam param, Organization organization, boolean isAdd) {
        // The id check comes first because the service call and the response both rely on it;
        // param.setId runs only after it passes.
        if (organization.getId() == null) {
            param.setMsg(ResManager.loadKDString("组织id字段必传。", "OrgApi_46", "bos-base-webapi"));
            return false;
        }
        param.setId(organization.getId());
        // An empty view list is rejected here for both adding and removing, unlike the add and
        // update endpoints, which accept it.
        if (organization.getMultiViews().isEmpty()) {
            param.setMsg(ResManager.loadKDString("组织职能信息multiViews不能为空。", "OrgApi_47", "bos-base-webapi"));
            return false;
        }
        if (isAdd) {
            // Adding delegates to orgMultiViewValidity, which also checks each view's superior
            // org.
            return orgMultiViewValidity(param, organization);
        }
        // For removal only a non-empty view number per view is needed; the first view without one
        // rejects the whole organization.
        for (OrgMultiView multiView : organization.getMultiViews()) {
            if (StringUtils.isEmpty(multiView.getViewNumber())) {
                param.setMsg(ResManager.loadKDString("职能编码不能为空。", "OrgApi_42", "bos-base-webapi"));
                return false;
            }
        }
        return true;
    }

    /**
     * 批量解冻组织信息
     */
    private ApiResult unfreezeOrganizations(Map<String, Object> params) {
        //校验开放接口的权限
        String checkOpenApiPermissionResult = checkOpenApiPermission("org_unfreeze", null);
        if (StringUtils.isNotEmpty(checkOpenApiPermissionResult)) {
            return ApiResult.fail(checkOpenApiPermissionResult);
        }

        try {
            OrgApiResult response = new OrgApiResult();
            List<OrgParam> paramList = new ArrayList<>(10);
            //组织id
            boolean existOrgIds = validateOrgIdFromRequestParam(params, paramList, response);
            //组织编码
            boolean existOrgNumbers = validateOrgNumberFromRequestParam(params, paramList, response);
            // Code 501 is returned only when neither key holds any value; a request whose ids and
            // numbers all fail still succeeds, carrying only failure entries.
            if (!existOrgIds && !existOrgNumbers) {
                return ApiResult.fail(ResManager.loadKDString("组织id和编码都不存在，参数不完整，解封组织执行失败。", "OrgApi_5", "bos-base-webapi"),
                        "501");
            }

            // Every given id or number was rejected, so there is nothing to unfreeze and the
            // failure entries are returned as a success result.
            if (paramList.isEmpty()) {
                return ApiResult.success(response);
            }

            // Every entry in paramList is passed on, including an org that was given both by id
            // and by number.
            OrgUnitServiceHelper.unFreeze(paramList);
            packResponse(paramList, response);
            return ApiResult.success(response);
        } catch (Exception e) {
            LOGGER.warn(String.format(ResManager.loadKDString("解封组织失败：%s", "OrgApi_7", "bos-base-webapi"),
                    e.getMessage()), e);
            return ApiResult.fail(String.format(ResManager.loadKDString("解封组织失败：%s", "OrgApi_7", "bos-base-webapi"),
                    e.getMessage()), "500");
        }
    }

    /**
     * 批量封存组织信息
     */
    private ApiResult freezeOrganizations(Map<String, Object> params) {
        //校验开放接口的权限
        String checkOpenApiPermissionResult = checkOpenApiPermission("org_freeze", null);
        if (StringUtils.isNotEmpty(checkOpenApiPermissionResult)) {
            return ApiResult.fail(checkOpenApiPermissionResult);
        }

        try {
            OrgApiResult response = new OrgApiResult();
            List<OrgParam> paramList = new ArrayList<>(10);
            //组织id
            boolean existOrgIds = validateOrgIdFromRequestParam(params, paramList, response);
            //组织编码
            boolean existOrgNumbers = validateOrgNumberFromRequestParam(params, paramList, response);
            // Same rules as unfreezeOrganizations: 501 only when both the id and the number lists
            // are absent or empty.
            if (!existOrgIds && !existOrgNumbers) {
                return ApiResult.fail(ResManager.loadKDString("组织id和编码都不存在，参数不完整，封存组织执行失败。", "OrgApi_8", "bos-base-webapi"),
                        "501");
            }

            // All inputs were rejected, so the service is not called and only the failure entries
            // are returned.
            if (paramList.isEmpty()) {
                return ApiResult.success(response);
            }

            // The freeze outcome of each param is packed after the failures already recorded by
            // the two helpers.
            OrgUnitServiceHelper.freeze(paramList);
            packResponse(paramList, response);
            return ApiResult.success(response);
        } catch (Exception e) {
            LOGGER.warn(String.format(ResManager.loadKDString("封存组织失败：%s", "OrgApi_10", "bos-base-webapi"),
                    e.getMessage()), e);
            return ApiResult.fail(String.format(ResManager.loadKDString("封存组织失败：%s", "OrgApi_10", "bos-base-webapi"),
                    e.getMessage()), "500");
        }
    }

    /**
     * 校验组织id
     *
     * @param params         参数
     * @param paramList      组织基本信息集合
     * @param response       错误结果集
     * @return id集合为empty或为null时：返回false   other 返回 true
     */
    private boolean validateOrgIdFromRequestParam(Map<String, Object> params, List<OrgParam> paramList,
                                                  OrgApiResult response) {
        // Ids arrive as a set, so equal values in the request are handled once.
        Set<Object> ids = getIdsFromRequestParam(params, PARAM_KEY_ORG_IDS);
        if (CollectionUtils.isEmpty(ids)) {
            return false;
        }

        for (Object id : ids) {
            try {
                OrgParam org = new OrgParam();
                // Each id is parsed from its text form; a value that is not a long is logged and
                // reported as a failure carrying the raw id while the rest continue. Example: ids
                // 12 and "abc" give one param with id 12 and one failure entry.
                org.setId(Long.parseLong(id.toString()));
                paramList.add(org);
            } catch (Exception e) {
                LOGGER.warn(String.format(ResManager.loadKDString("组织ID类型不正确：%s", "OrgApi_11", "bos-base-webapi"), id), e);
                OrgResponseData failData = new OrgResponseData();
                failData.setId(id);
                failData.setReason(String.format(ResManager.loadKDString("组织ID类型不正确：%s", "OrgApi_11", "bos-base-webapi"), id));
                response.addFailData(failData);
            }

        }
        // True even when every id failed to parse, because it only tells the caller that ids were
        // supplied.
        return true;
    }

    /**
     * 校验组织编码
     *
     * @param params    参数
     * @param paramList 组织基本信息集合
     * @param response  错误结果集
     * @return 编码集合为empty或为null时：返回false   other 返回 true
     */
    private boolean validateOrgNumberFromRequestParam(Map<String, Object> params, List<OrgParam> paramList,
                                                      OrgApiResult response) {
        Set<String> numbers = getNumbersFromRequestParam(params);
        if (CollectionUtils.isEmpty(numbers)) {
            return false;
        }

        // One query resolves all numbers at once, reading only the id and number columns.
        QFilter filter = new QFilter("number", QCP.in, numbers);
        DynamicObjectCollection organizations = QueryServiceHelper
                .query(ENTITY_KEY_BOS_ORG, "id,number", filter.toArray());
        for (DynamicObject org : organizations) {
            String number = org.getString("number");
            OrgParam param = new OrgParam();
            param.setId(org.getLong("id"));
            param.setNumber(number);
            paramList.add(param);
            // Removing each found number leaves exactly the numbers that matched no organization.
            // Example: numbers A and B with only A stored give one param for A and one failure
            // saying the org with number B does not exist.
            numbers.remove(number);
        }

        if (!numbers.isEmpty()) {
            for (String number : numbers) {
                OrgResponseData failData = new OrgResponseData();
                failData.setNumber(number);
                failData.setReason(
                        String.format(ResManager.loadKDString("组织编码为%s的组织不存在。", "OrgApi_12", "bos-base-webapi"), number));
                response.addFailData(failData);
            }
        }

        return true;
    }

    /**
     * 根据组织编码，查询组织基本信息
     */
    private ApiResult queryOrgsBaseInfoByNumbers(Map<String, Object> params) {
        try {
            // Any exception from reading the numbers ends in the 500 branch below.
            List<String> numbers = validateNumbers(params);

            QFilter filter = new QFilter("number", QCP.in, numbers);

            //校验开放接口的权限
            String checkOpenApiPermissionResult = checkOpenApiPermission("org_query", filter);
            if (StringUtils.isNotEmpty(checkOpenApiPermissionResult)) {
                return ApiResult.fail(checkOpenApiPermissionResult);
            }

            DynamicObject[] organizations = BusinessDataServiceHelper
                    .load(ENTITY_KEY_BOS_ORG, "", filter.toArray());
            // No match returns success with an empty list, not a failure.
            if (organizations == null || organizations.length <= 0) {
                return ApiResult.success(Collections.emptyList());
            }

            List<OrgResponseData> result = new ArrayList<>(organizations.length);
            for (DynamicObject orgDO : organizations) {
                OrgResponseData orgDTO = new OrgResponseData();
                // Only primary key, number and name are returned per organization.
                orgDTO.setId(Long.valueOf(orgDO.getPkValue().toString()));
                orgDTO.setNumber(orgDO.getString("number"));
                orgDTO.setName(orgDO.getString("name"));
                result.add(orgDTO);
            }
            return ApiResult.success(result);
        } catch (Exception e) {
            LOGGER.warn(String.format(ResManager.loadKDString("根据编码查询组织基本信息失败：%s", "OrgApi_14", "bos-base-webapi"),
                    e.getMessage()), e);
            return ApiResult.fail(String.format(ResManager.loadKDString("根据编码查询组织基本信息失败：%s", "OrgApi_14", "bos-base-webapi"),
                    e.getMessage()), "500");
        }
    }

    /**
     * 根据组织职能查询组织信息
     */
    private ApiResult queryOrganizationByOrgBiz(Map<String, Object> params) {
        try {
            //选择职能关键字字段
            String proName = getOrgBizPropertyName(params);
            // Selects organizations whose flag for that function is true.
            QFilter orgFilter = new QFilter(proName, QCP.equals, Boolean.TRUE);

            //校验开放接口的权限
            String checkOpenApiPermissionResult = checkOpenApiPermission("org_query_biz", orgFilter);
            if (StringUtils.isNotEmpty(checkOpenApiPermissionResult)) {
                return ApiResult.fail(checkOpenApiPermissionResult);
            }

            //过滤组织信息
            DynamicObject[] organizations = BusinessDataServiceHelper
                    .load(ENTITY_KEY_BOS_ORG, "", orgFilter.toArray());
            if (organizations == null || organizations.length <= 0) {
                return ApiResult.success(Collections.emptyList());
            }

            //key:组织id, value:组织数据
            Map<Long, DynamicObject> orgId2DataMap = Arrays.stream(organizations)
                    .collect(Collectors.toMap(orgDO -> orgDO.getLong("id"), orgDO -> orgDO, (a, b) -> b,
                            () -> new HashMap<>(organizations.length)));

            //查找对应组织有纳入过当前职能的信息
            QFilter orgStructureFilter = new QFilter("org", QCP.in, orgId2DataMap.keySet());
            //如果包含isfreeze字段，则按照isfreeze字段对组织进行过滤。
            Object freeze = params.get(PARAM_KEY_ORG_FREEZE);
            if (!Objects.isNull(freeze)) {
                orgStructureFilter.and("isfreeze", QCP.equals, Boolean.valueOf(freeze.toString()));
            }

            DynamicObject[] structures = BusinessDataServiceHelper
                    .load(ENTITY_KEY_BOS_ORG_STRUCTURE, "org", orgStructureFilter.toArray());
            if (structures == null || structures.length <= 0) {
                return ApiResult.success(Collections.emptyList());
            }

            List<OrgResponseData> result = new ArrayList<>(organizations.length);
            for (DynamicObject structure : structures) {
                DynamicObject structureOrg = structure.getDynamicObject("org");
                // Structure rows without an org reference are skipped.
                if (null == structureOrg) {
                    continue;
                }

                // remove rather than get adds each organization once even when it has several
                // structure rows; the result order follows the structure rows, not the org load.
                DynamicObject orgDO = orgId2DataMap.remove(structureOrg.getLong("id"));
                if (null != orgDO) {
                    OrgResponseData orgDTO = new OrgResponseData();
                    orgDTO.setId(Long.valueOf(orgDO.getPkValue().toString()));
                    orgDTO.setNumber(orgDO.getString("number"));
                    orgDTO.setName(orgDO.getString("name"));
                    result.add(orgDTO);
                }
            }

            return ApiResult.success(result);
        } catch (Exception e) {
            LOGGER.warn(String.format(ResManager.loadKDString("查询特定职能下的组织信息失败：%s", "OrgApi_40", "bos-base-webapi"),
                    e.getMessage()), e);
            return ApiResult.fail(String.format(ResManager.loadKDString("查询特定职能下的组织信息失败：%s", "OrgApi_40", "bos-base-webapi"),
                    e.getMessage()), "500");
        }
    }

    /**
     * 根据请求参数获取组织职能
     */
    private String getOrgBizPropertyName(Map<String, Object> params) {
        Object bizId = params.get(PARAM_KEY_BIZ_ID);
        Object bizNumber = params.get(PARAM_KEY_BIZ_NUMBER);
        // Both keys absent is rejected here; keys present with empty text are rejected below, once
        // no filter could be built.
        if (Objects.isNull(bizId) && Objects.isNull(bizNumber)) {
            throw new InvalidParameterException(ResManager.loadKDString("职能参数不存在，请录入职能id或者编码。", "OrgApi_15", "bos-base-webapi"));
        }

        QFilter bizFilter = null;
        // The id wins when both are given; its text must parse as a long, otherwise
        // NumberFormatException reaches the caller's 500 branch.
        if (!Objects.isNull(bizId) && StringUtils.isNotEmpty(bizId.toString())) {
            Long id = Long.valueOf(bizId.toString());
            bizFilter = new QFilter("id", QCP.equals, id);
        } else if (!Objects.isNull(bizNumber) && StringUtils.isNotEmpty(bizNumber.toString())) {
            String number = bizNumber.toString();
            bizFilter = new QFilter("fnumber", QCP.equals, number);
        }

        if (null == bizFilter) {
            throw new InvalidParameterException(ResManager.loadKDString("职能参数不能为空，请录入职能id或者编码。", "OrgApi_16", "bos-base-webapi"));
        }

        // Only enabled and visible functions count; the record is read through the cache and only
        // its propertyname field is loaded.
        bizFilter.and("enable", QCP.equals, Boolean.TRUE);
        bizFilter.and("visiable", QCP.equals, Boolean.TRUE);
        DynamicObject bizObj = BusinessDataServiceHelper
                .loadSingleFromCache("bos_org_biz", "propertyname", bizFilter.toArray());
        if (bizObj == null) {
            throw new InvalidParameterException(ResManager.loadKDString("职能类型不存在。", "OrgApi_17", "bos-base-webapi"));
        }

        // propertyname is the org field the caller filters on, so an empty value is rejected
        // because no filter could be formed from it.
        String proName = bizObj.getString("propertyname");
        if (StringUtils.isEmpty(proName)) {
            throw new InvalidParameterException(ResManager.loadKDString("组织职能属性不存在。", "OrgApi_18", "bos-base-webapi"));
        }
        return proName;
    }

    /**
     * 根据组织长名称新增组织信息
     */
    private ApiResult addOrgsByFullName(Map<String, Object> params) {
        //校验开放接口的权限
        String checkOpenApiPermissionResult = checkOpenApiPermission("orgs", null);
        if (StringUtils.isNotEmpty(checkOpenApiPermissionResult)) {
            return ApiResult.fail(checkOpenApiPermissionResult);
        }

        try {
            // The orgs value is bound straight to OrgParam objects through a JSON round trip;
            // unlike the other write handlers, no validation or id and number reconciliation
            // happens here before the service call.
            Object orgs = params.get(PARAM_KEY_ORG);

            ArrayList<OrgParam> orgParams = JSONUtils
                    .cast(JSONUtils.toString(orgs), ArrayList.class, OrgParam.class);
            IOrgService orgService = ServiceFactory.getService(IOrgService.class);
            // After the call each param's success flag, full name and message are read to build
            // the response.
            orgService.addByFullname(orgParams);

            FullNameOrgResult apiResult = new FullNameOrgResult();
            // Entries are reported by full name: successes as plain names, failures with the param
            // message as reason.
            for (OrgParam result : orgParams) {
                if (result.isSuccess()) {
                    apiResult.addSuccessData(result.getFullname());
                } else {
                    FailData failData = new FailData();
                    failData.setFullName(result.getFullname());
                    failData.setReason(result.getMsg());
                    apiResult.addFailData(failData);
                }
            }
            return ApiResult.success(apiResult);
        } catch (Exception e) {
            LOGGER.warn(ResManager.loadKDString("根据组织长名称新增失败。", "OrgApi_20", "bos-base-webapi"), e);
            // Unlike the other handlers, this failure carries no explicit code.
            return ApiResult.fail(
                    String.format(ResManager.loadKDString("根据组织长名称新增失败：%s。", "OrgApi_21", "bos-base-webapi"),
                            e.getMessage()));
        }
    }

    /**
     * 封装组织新增或修改请求的参数值
     *
     * @param params       请求参数值
     * @param validateFails 校验失败的集合
     * @return 组织信息
     * @throws IOException io流异常
     */
    private List<OrgParam> packAddOrUpdateOrgParams(Map<String, Object> params, List<OrgParam> validateFails)
            throws IOException {
        List<Organization> organizations = parseOrganizations(params);

        //补全参数
        fillOrgPropertiesIdAndNumber(organizations);

        List<OrgParam> result = new ArrayList<>(organizations.size());
        for (Organization organization : organizations) {
            // Each org gets its own property map. Ext properties go in first, so the fixed fields
            // written later by fillOrganizationParam (comment, simple name, region and company
            // keys) replace any ext property with the same key.
            Map<String, Object> properties = new HashMap<>(16);
            OrgParam param = new OrgParam();
            param.setPropertyMap(properties);

            Map<String, Object> extProperties = organization.getExtProperties();
            if (!Objects.isNull(extProperties)) {
                properties.putAll(extProperties);
            }

            // Empty name or number leaves the param field unset.
            String name = organization.getName();
            if (StringUtils.isNotEmpty(name)) {
                param.setName(name);
            }

            String number = organization.getNumber();
            if (StringUtils.isNotEmpty(number)) {
                param.setNumber(number);
            }

            // On failure the id, if any, is copied into both id and customOrgId so packResponse
            // can report it; success false puts the entry in the failure list.
            if (!orgValidity(param, organization)) {
                Long id = organization.getId();
                if (null != id) {
                    param.setId(id);
                    param.setCustomOrgId(id);
                }
                param.setSuccess(false);
                validateFails.add(param);
                continue;
            }

            fillOrganizationParam(param, organization);
            result.add(param);
        }

        return result;
    }

    /**
     * 解析请求参数中的组织信息
     *
     * @param params 请求参数值
     * @return 组织信息
     * @throws IOException io流异常
     */
    private List<Organization> parseOrganizations(Map<String, Object> params) throws IOException {
        // A missing orgs key is an error for all add, update and function requests.
        Object orgObjs = params.get(PARAM_KEY_ORG);
        if (Objects.isNull(orgObjs)) {
            throw new InvalidParameterException(ResManager.loadKDString("参数orgs不存在。", "OrgApi_22", "bos-base-webapi"));
        }

        // Round-trips the raw value through JSON text to bind it to Organization objects; binding
        // problems surface as the declared IOException.
        List<Organization> organizations = JSONUtils
                .cast(JSONUtils.toString(orgObjs), List.class, Organization.class);
        // An empty array is rejected as well as a null one.
        if (CollectionUtils.isEmpty(organizations)) {
            throw new InvalidParameterException(ResManager.loadKDString("orgs参数为空。", "OrgApi_23", "bos-base-webapi"));
        }
        return organizations;
    }

    /**
     * 封装 orgParam 数据
     *
     * @param param        orgParam
     * @param organization org param
     */
    private void fillOrganizationParam(OrgParam param, Organization organization) {
        Long id = organization.getId();
        // The client URL decides what the given id means: for an update it names the org to
        // change, for an add it is a caller-chosen id stored as customOrgId. Both tests are
        // substring matches.
        String clientUrl = RequestContext.get().getClientUrl();
        if (clientUrl.contains(API_URL_ORGS_UPDATE)) {
            //组织id
            param.setId(id);
        }
        if (clientUrl.contains(API_URL_ORGS_ADD) && id != null) {
            //自定义组织id
            param.setCustomOrgId(id);
        }
        //组织形态id
        Long orgPatternId = organization.getOrgPatternId();
        // Pattern and parent ids were reconciled and validated before this point, so they refer to
        // stored records.
        if (!Objects.isNull(orgPatternId)) {
            param.setOrgPatternId(orgPatternId);
        }
        //父组织id
        Long parentId = organization.getParentId();
        if (!Objects.isNull(parentId)) {
            param.setParentId(parentId);
        }

        Map<String, Object> properties = param.getPropertyMap();
        //组织描述
        String comment = organization.getComment();
        // Comment and simple name are written only when non-empty.
        if (StringUtils.isNotEmpty(comment)) {
            properties.put("fcomment", comment);
        }
        //简称
        String simpleName = organization.getSimpleName();
        if (StringUtils.isNotEmpty(simpleName)) {
            properties.put("simplename", simpleName);
        }
        // Region and company values go into the same property map under their stored field keys.
        setOrgRegionInfo(properties, organization);
        setOrgCompanyInfo(properties, organization);

        // The function views are converted last into the param's sorted view map.
        setOrgMultiViews(param, organization);
    }

    /**
     * 校验组织信息
     *
     * @param param        组织param
     * @param organization 组织实体
     * @return 是否合法
     */
    private boolean orgValidity(OrgParam param, Organization organization) {
        //父级校验
        Long parentId = organization.getParentId();
        String parentNumber = organization.getParentNumber();
        // After reconciliation, a number without an id means the given parent number matched no
        // org. Example: parentNumber "X" that is not stored leaves parentId null, so this check
        // rejects the org.
        if (parentId == null && StringUtils.isNotEmpty(parentNumber)) {
            param.setMsg(
                    String.format(ResManager.loadKDString("上级组织编码为%s的数据不存在。", "OrgApi_24", "bos-base-webapi"), parentNumber));
            return false;
        }
        // An id without a number means the given parent id matched no org, because reconciliation
        // cleared the number.
        if (parentId != null && StringUtils.isEmpty(parentNumber)) {
            param.setMsg(String.format(ResManager.loadKDString("上级组织ID为%s的数据不存在。", "OrgApi_25", "bos-base-webapi"), parentId));
            return false;
        }

        String clientUrl = RequestContext.get().getClientUrl();
        // The update path does not contain the add path as a substring, so this is true only for
        // add requests.
        boolean isAddOrg = clientUrl.contains(API_URL_ORGS_ADD);
        // Adds need a parent organization; updates may omit it.
        if (isAddOrg && parentId == null && StringUtils.isEmpty(parentNumber)) {
            param.setMsg(ResManager.loadKDString("请填写上级组织相关信息。", "OrgApi_26", "bos-base-webapi"));
            return false;
        }

        // A name is required only when adding.
        if (isAddOrg && StringUtils.isEmpty(organization.getName())) {
            param.setMsg(ResManager.loadKDString("名称未填写", "OrgApi_27", "bos-base-webapi"));
            return false;
        }

        //组织形态
        String orgPatternNumber = organization.getOrgPatternNumber();
        // Same id and number pairing rule as for the parent, applied to the organization pattern.
        if (organization.getOrgPatternId() == null && StringUtils.isNotEmpty(orgPatternNumber)) {
            param.setMsg(String.format(ResManager.loadKDString("组织形态编码为%s的数据不存在。", "OrgApi_28", "bos-base-webapi"),
                    orgPatternNumber));
            return false;
        }
        if (organization.getOrgPatternId() != null && StringUtils.isEmpty(orgPatternNumber)) {
            param.setMsg(
                    String.format(ResManager.loadKDString("组织形态ID为%s的数据不存在。", "OrgApi_29", "bos-base-webapi"), organization.getOrgPatternId()));
            return false;
        }

        //编辑组织信息的是时候，组织id必传
        if (clientUrl.contains(API_URL_ORGS_UPDATE) && organization.getId() == null) {
            param.setMsg(ResManager.loadKDString("修改组织信息时组织id字段必传。", "OrgApi_30", "bos-base-webapi"));
            return false;
        }

        //区域
        if (!orgRegionValidity(param, organization)) {
            return false;
        }

        //注册
        if (!orgCompanyValidity(param, organization)) {
            return false;
        }

        //多组织视图
        return orgMultiViewValidity(param, organization);
    }

    private boolean orgMultiViewValidity(OrgParam param, Organization organization) {
        List<OrgMultiView> multiViews = organization.getMultiViews();
        // No views is acceptable for add and update; the function endpoints reject an empty list
        // earlier in orgBizValidity.
        if (multiViews.isEmpty()) {
            return true;
        }

        for (OrgMultiView multiView : multiViews) {
            String superOrgNumber = multiView.getSuperOrgNumber();
            Long superOrgId = multiView.getSuperOrgId();

            // Neither id nor number means no superior org was given at all; the next two cases
            // mean a given number or id matched nothing during reconciliation.
            if (superOrgId == null && StringUtils.isEmpty(superOrgNumber)) {
                param.setMsg(ResManager.loadKDString("多组织职能中的上级组织信息不存在。", "OrgApi_41", "bos-base-webapi"));
                return false;
            }

            if (superOrgId == null && StringUtils.isNotEmpty(superOrgNumber)) {
                param.setMsg(
                        String.format(ResManager.loadKDString("多组织职能中的上级组织编码为%s的数据不存在。", "OrgApi_31", "bos-base-webapi"),
                                superOrgNumber));
                return false;
            }
            if (superOrgId != null && StringUtils.isEmpty(superOrgNumber)) {
                param.setMsg(String.format(ResManager.loadKDString("多组织职能中的上级组织ID为%s数据不存在。", "OrgApi_32", "bos-base-webapi"),
                        superOrgId));
                return false;
            }

            // The view number is required because it becomes the key of the view map.
            if (StringUtils.isEmpty(multiView.getViewNumber())) {
                param.setMsg(ResManager.loadKDString("职能编码不能为空。", "OrgApi_42", "bos-base-webapi"));
                return false;
            }
        }
        return true;
    }

    private boolean orgCompanyValidity(OrgParam param, Organization organization) {
        //注册字段校验
        CompanyParam company = organization.getCompany();
        if (company == null) {
            return true;
        }

        Date establishmentDate = company.getEstablishmentDate();
        Date businessTerm = company.getBusinessTerm();
        // Only a business term strictly before the establishment date fails; equal dates or a
        // missing date pass. Example: established on day 10 with term on day 9 is rejected.
        if (establishmentDate != null && null != businessTerm && businessTerm.before(establishmentDate)) {
            param.setMsg(ResManager.loadKDString("营业期限必须晚于成立日期。", "OrgApi_33", "bos-base-webapi"));
            return false;
        }

        return true;
    }

    /**
     * 校验区域信息
     *
     * @param param        组织param
     * @param organization 组织实体
     * @return 是否合法
     */
    private boolean orgRegionValidity(OrgParam param, Organization organization) {
        //区域字段校验
        Region region = organization.getRegion();
        if (Objects.isNull(region)) {
            return true;
        }
        //国家
        String countryNumber = region.getCountryNumber();
        Long countryId = region.getCountryId();
        //城市
        String cityNumber = region.getCityNumber();
        Long cityId = region.getCityId();
        //时区
        String timezoneNumber = region.getTimezoneNumber();
        Long timezoneId = region.getTimezoneId();

        // Same pairing rule as for parents: an id without a number was not found, and a number
        // without an id was not found.
        if (countryId != null && StringUtils.isEmpty(countryNumber)) {
            param.setMsg(String.format(ResManager.loadKDString("国家ID为%s不存在。", "OrgApi_34", "bos-base-webapi"),
                    countryId));
            return false;
        }
        if (countryId == null && StringUtils.isNotEmpty(countryNumber)) {
            param.setMsg(
                    String.format(ResManager.loadKDString("国家编码为%s不存在。", "OrgApi_35", "bos-base-webapi"),
                            countryNumber));
            return false;
        }

        // City checks apply only once the country has resolved to an id, because cities are looked
        // up within a country.
        if (countryId != null && cityId == null && StringUtils.isNotEmpty(cityNumber)) {
            param.setMsg(String
                    .format(ResManager.loadKDString("对应国家下城市编码为%s不存在。", "OrgApi_36", "bos-base-webapi"),
                            cityNumber));
            return false;
        }
        // A city id without a number means the id is not a city of that country, since the number
        // was cleared during reconciliation.
        if (countryId != null && cityId != null && StringUtils.isEmpty(cityNumber)) {
            param.setMsg(
                    String.format(ResManager.loadKDString("对应国家下城市ID为%s不存在。", "OrgApi_37", "bos-base-webapi"),
                            cityId));
            return false;
        }

        // The timezone is checked independently of the country.
        if (timezoneId == null && StringUtils.isNotEmpty(timezoneNumber)) {
            param.setMsg(String
                    .format(ResManager.loadKDString("时区编码为%s数据不存在。", "OrgApi_38", "bos-base-webapi"),
                            timezoneNumber));
            return false;
        }
        if (timezoneId != null && StringUtils.isEmpty(timezoneNumber)) {
            param.setMsg(
                    String.format(ResManager.loadKDString("时区ID为%s数据不存在。", "OrgApi_39", "bos-base-webapi"), timezoneId));
            return false;
        }

        return true;
    }

    /**
     * 设置区域信息
     *
     * @param property     property
     * @param organization org
     */
    private void setOrgRegionInfo(Map<String, Object> property, Organization organization) {
        Region region = organization.getRegion();
        if (Objects.isNull(region)) {
            return;
        }

        //国家
        Long countryId = region.getCountryId();
        // Only ids are written for country, city and timezone; the numbers serve only for
        // resolution and validation.
        if (!Objects.isNull(countryId)) {
            property.put(FIELD_COUNTRY, countryId);
        }
        //城市
        Long cityId = region.getCityId();
        if (!Objects.isNull(cityId)) {
            property.put("city", cityId);
        }
        //地址
        String address = region.getAddress();
        if (StringUtils.isNotEmpty(address)) {
            // Address, postcode and phone are stored under the contact field keys only when
            // non-empty.
            property.put("contactaddress", address);
        }
        //邮编
        String postcode = region.getPostcode();
        if (StringUtils.isNotEmpty(postcode)) {
            property.put("postcode", postcode);
        }
        //电话
        String tel = region.getTel();
        if (StringUtils.isNotEmpty(tel)) {
            property.put("contactphone", tel);
        }
        //时区
        Long timezoneId = region.getTimezoneId();
        if (!Objects.isNull(timezoneId)) {
            property.put("timezone", timezoneId);
        }

    }

    /**
     * 设置注册信息
     *
     * @param property     property
     * @param organization 组织
     */
    private void setOrgCompanyInfo(Map<String, Object> property, Organization organization) {
        CompanyParam company = organization.getCompany();
        if (Objects.isNull(company)) {
            return;
        }

        // Each non-empty company value is copied under its stored field key; empty strings and
        // null dates are skipped.
        String uniformSocialCreditCode = company.getUniformSocialCreditCode();
        if (StringUtils.isNotEmpty(uniformSocialCreditCode)) {
            property.put("uniformsocialcreditcode", uniformSocialCreditCode);
        }

        String bankAccount = company.getBankAccount();
        if (StringUtils.isNotEmpty(bankAccount)) {
            property.put("bankaccount", bankAccount);
        }

        String name = company.getName();
        if (StringUtils.isNotEmpty(name)) {
            property.put("ffirmname", name);
        }

        String type = company.getType();
        if (StringUtils.isNotEmpty(type)) {
            property.put("ffirmtype", type);
        }

        String representative = company.getRepresentative();
        if (StringUtils.isNotEmpty(representative)) {
            property.put("frepresentative", representative);
        }

        String address = company.getAddress();
        if (StringUtils.isNotEmpty(address)) {
            property.put("faddress", address);
        }

        // Registered capital is written even when it is null.
        property.put("registeredcapital", company.getRegisteredCapital());

        Date establishmentDate = company.getEstablishmentDate();
        if (!Objects.isNull(establishmentDate)) {
            property.put("establishmentdate", establishmentDate);
        }

        Date businessTerm = company.getBusinessTerm();
        if (!Objects.isNull(businessTerm)) {
            property.put("businessterm", businessTerm);
        }

        String taxRegNum = company.getTaxRegNum();
        if (StringUtils.isNotEmpty(taxRegNum)) {
            property.put("ftaxregnum", taxRegNum);
        }

        String phone = company.getPhone();
        if (StringUtils.isNotEmpty(phone)) {
            property.put("phone", phone);
        }

        String depositBank = company.getDepositBank();
        if (StringUtils.isNotEmpty(depositBank)) {
            property.put("depositbank", depositBank);
        }

        String bizScope = company.getBizScope();
        if (StringUtils.isNotEmpty(bizScope)) {
            property.put("fbizscope", bizScope);
        }
    }

    private void setOrgMultiViews(OrgParam param, Organization organization) {
        List<OrgMultiView> multiViews = organization.getMultiViews();
        if (CollectionUtils.isEmpty(multiViews)) {
            return;
        }

        // Views are keyed by view number in a sorted map, so a second view with the same number
        // replaces the first. Each duty view carries only the superior org id, which
        // reconciliation filled from a number when needed.
        TreeMap<String, OrgDutyView> multiViewMap = new TreeMap<>();
        for (OrgMultiView multiView : multiViews) {
            OrgDutyView view = new OrgDutyView();
            view.setParentId(multiView.getSuperOrgId());
            multiViewMap.put(multiView.getViewNumber(), view);
        }
        param.setMultiViewMap(multiViewMap);
    }

    /**
     * 补全组织信息
     *
     * @param organizations 组织集合
     */
    private void fillOrgPropertiesIdAndNumber(List<Organization> organizations) {
        //需要补全数据的集合
        List<OrgMultiView> multiViews = new ArrayList<>(10);

        // Collects every referenced id and number across the batch so that each entity is queried
        // once per direction rather than once per organization.
        Set<Long> parentIds = new HashSet<>(organizations.size());
        Set<String> parentNumbers = new HashSet<>(organizations.size());

        Set<String> orgPatternNumbers = new HashSet<>(organizations.size());
        Set<Long> orgPatIds = new HashSet<>(organizations.size());

        List<Region> regions = new ArrayList<>(organizations.size());

        for (Organization organization : organizations) {
            if (StringUtils.isNotEmpty(organization.getParentNumber())) {
                parentNumbers.add(organization.getParentNumber());
            }
            if (organization.getParentId() != null) {
                parentIds.add(organization.getParentId());
            }
            if (StringUtils.isNotEmpty(organization.getOrgPatternNumber())) {
                orgPatternNumbers.add(organization.getOrgPatternNumber());
            }
            if (null != organization.getOrgPatternId()) {
                orgPatIds.add(organization.getOrgPatternId());
            }

            List<OrgMultiView> mvs = organization.getMultiViews();
            if (!CollectionUtils.isEmpty(mvs)) {
                multiViews.addAll(mvs);
            }

            Region region = organization.getRegion();
            if (!Objects.isNull(region)) {
                regions.add(region);
            }
        }
        // Superior orgs of function views are added to the same sets as parents, since both refer
        // to the org entity.
        for (OrgMultiView multiView : multiViews) {
            Long superOrgId = multiView.getSuperOrgId();
            if (null != superOrgId) {
                parentIds.add(superOrgId);
            }
            String superOrgNumber = multiView.getSuperOrgNumber();
            if (StringUtils.isNotEmpty(superOrgNumber)) {
                parentNumbers.add(superOrgNumber);
            }
        }

        //key:编码 value:id
        Map<String, Long> orgNum2IdMap = getNumber2IdMapping(ENTITY_KEY_BOS_ORG, parentNumbers);
        //key:id value:编码
        Map<Long, String> orgId2NumMap = generateId2NumberMapping(parentIds, ENTITY_KEY_BOS_ORG);

        Map<String, Long> patternNum2IdMap = getNumber2IdMapping(ENTITY_KEY_BOS_ORG_PATTERN, orgPatternNumbers);
        Map<Long, String> patId2NumMap = generateId2NumberMapping(orgPatIds, ENTITY_KEY_BOS_ORG_PATTERN);
        //补全父级组织/组织形态
        organizations.forEach(organization -> {
            fillOrgSuperInfo(orgNum2IdMap, orgId2NumMap, organization);
            fillOrgPatternInfo(patternNum2IdMap, patId2NumMap, organization);
        });

        //补全地区相关信息
        fillOrgRegionInfo(regions);
        //补全多组织职能信息
        multiViews.forEach(multiView -> fillOrgMultiViewInfo(orgNum2IdMap, orgId2NumMap, multiView));
    }

    /**
     * 补全地区信息
     *
     * @param regions 地区信息
     */
    private void fillOrgRegionInfo(List<Region> regions) {
        if (CollectionUtils.isEmpty(regions)) {
            return;
        }

        Set<String> countryNumbers = new HashSet<>(regions.size());
        Set<Long> countryIds = new HashSet<>(regions.size());

        Set<String> timezoneNumbers = new HashSet<>(regions.size());
        Set<Long> timezoneIds = new HashSet<>(regions.size());

        List<QFilter> cityFilters = new ArrayList<>(regions.size());

        for (Region region : regions) {
            Long countryId = region.getCountryId();
            String countryNumber = region.getCountryNumber();
            if (StringUtils.isNotEmpty(countryNumber)) {
                countryNumbers.add(countryNumber);
            }
            if (null != countryId) {
                countryIds.add(countryId);
            }

            if (StringUtils.isNotEmpty(region.getTimezoneNumber())) {
                timezoneNumbers.add(region.getTimezoneNumber());
            }
            if (region.getTimezoneId() != null) {
                timezoneIds.add(region.getTimezoneId());
            }

            //查询城市过滤条件
            QFilter cityFilter = getCityFilter(region, countryId, countryNumber);
            if (!Objects.isNull(cityFilter)) {
                // Restricts matches to administrative divisions flagged as cities.
                cityFilters.add(cityFilter.and(new QFilter("iscity", QCP.equals, 1)));
            }
        }
        //国家
        Map<Long, String> countryId2NumMap = generateId2NumberMapping(countryIds, ENTITY_KEY_BD_COUNTRY);
        Map<String, Long> countryNum2IdMap = getNumber2IdMapping(ENTITY_KEY_BD_COUNTRY, countryNumbers);
        //时区
        Map<Long, String> timezoneId2NumMap = generateId2NumberMapping(timezoneIds, ENTITY_KEY_BD_TIMEZONE);
        Map<String, Long> tzNum2IdMap = getNumber2IdMapping(ENTITY_KEY_BD_TIMEZONE, timezoneNumbers);
        //城市
        Map<String, Long> cityNum2IdMap = new HashMap<>(0);
        Map<Long, String> cityId2NumMap = new HashMap<>(0);

        if (!cityFilters.isEmpty()) {
            // The per-region city filters are OR-combined into the first one, so every city of the
            // batch is fetched in a single query.
            QFilter filter = cityFilters.get(0);
            for (int i = 1; i < cityFilters.size(); i++) {
                filter.or(cityFilters.get(i));
            }
            DynamicObjectCollection cities = QueryServiceHelper
                    .query(ENTITY_KEY_BD_ADMIN_DIVISION, "id,number", filter.toArray());
            // Both directions are filled from the same rows, so a city found by id also yields its
            // number and vice versa.
            cities.forEach(city -> {
                Long id = city.getLong("id");
                String number = city.getString("number");
                cityId2NumMap.put(id, number);
                cityNum2IdMap.put(number, id);
            });
        }

        // Each region is completed from the shared maps; the order of the three calls does not
        // matter because they touch different fields.
        regions.forEach(region -> {
            fillRegionCountryInfo(countryId2NumMap, countryNum2IdMap, region);
            fillRegionTimezoneInfo(timezoneId2NumMap, tzNum2IdMap, region);
            fillRegionCityInfo(cityNum2IdMap, cityId2NumMap, region);

        });

    }

    /**
     * 补全城市信息
     *
     * @param cityNum2IdMap 城市编码-id
     * @param cityId2NumMap 城市id-编码
     * @param region        地区信息
     */
    private void fillRegionCityInfo(Map<String, Long> cityNum2IdMap, Map<Long, String> cityId2NumMap,
                                    Region region) {
        Long paramId = region.getCityId();
        String dbNumber = cityId2NumMap.get(paramId);
        Long dbCityId = cityNum2IdMap.get(region.getCityNumber());
        // Shared precedence of all fill methods: a given id wins. If the id is unknown, the number
        // is cleared so validation reports the id; if known, the number is overwritten with the
        // stored one. With no id, the number is looked up and the id filled when found. Example:
        // cityId 7 outside the country's cities has no entry, so cityNumber becomes null and
        // orgRegionValidity reports city ID 7.
        if (paramId != null && StringUtils.isEmpty(dbNumber)) {
            region.setCityNumber(null);
        } else if (null != paramId) {
            region.setCityNumber(dbNumber);
        } else if (null != dbCityId) {
            region.setCityId(dbCityId);
        }
    }

    /**
     * 补全时区信息
     *
     * @param timezoneId2NumMap id-number
     * @param tzNum2IdMap       number - id
     * @param region            地区信息
     */
    private void fillRegionTimezoneInfo(Map<Long, String> timezoneId2NumMap, Map<String, Long> tzNum2IdMap,
                                        Region region) {
        Long paramId = region.getTimezoneId();
        String dbNumber = timezoneId2NumMap.get(paramId);
        Long dbTimezoneId = tzNum2IdMap.get(region.getTimezoneNumber());
        // Same precedence as fillRegionCityInfo: a known id overwrites the number, an unknown id
        // clears it, and otherwise the number fills the id.
        if (paramId != null && StringUtils.isEmpty(dbNumber)) {
            region.setTimezoneNumber(null);
        } else if (null != paramId) {
            region.setTimezoneNumber(dbNumber);
        } else if (null != dbTimezoneId) {
            region.setTimezoneId(dbTimezoneId);
        }
    }

    /**
     * 补全国家信息
     *
     * @param countryId2NumMap id-number
     * @param countryNum2IdMap number - id
     * @param region           地区信息
     */
    private void fillRegionCountryInfo(Map<Long, String> countryId2NumMap, Map<String, Long> countryNum2IdMap,
                                       Region region) {
        Long paramId = region.getCountryId();
        String number = countryId2NumMap.get(paramId);
        Long countryId = countryNum2IdMap.get(region.getCountryNumber());
        // Same precedence as the other fill methods; a country number given alongside a known id
        // is replaced with the stored number.
        if (paramId != null && StringUtils.isEmpty(number)) {
            region.setCountryNumber(null);
        } else if (null != paramId) {
            region.setCountryNumber(number);
        } else if (null != countryId) {
            region.setCountryId(countryId);
        }
    }

    /**
     * 补全父级组织信息
     *
     * @param orgNum2IdMap key:编码 value:id
     * @param orgId2NumMap key:id, value:number
     * @param organization 组织信息
     */
    private void fillOrgSuperInfo(Map<String, Long> orgNum2IdMap, Map<Long, String> orgId2NumMap,
                                  Organization organization) {
        Long paramId = organization.getParentId();
        String dbNumber = orgId2NumMap.get(paramId);
        Long dbSuperOrgId = orgNum2IdMap.get(organization.getParentNumber());

        // Example: parentId 100 stored under number A01 sets parentNumber to A01 even if the
        // request sent another number; parentId 999 not stored clears parentNumber, and
        // orgValidity then reports parent ID 999.
        if (paramId != null && StringUtils.isEmpty(dbNumber)) {
            organization.setParentNumber(null);
        } else if (null != paramId) {
            organization.setParentNumber(dbNumber);
        } else if (null != dbSuperOrgId) {
            organization.setParentId(dbSuperOrgId);
        }
    }

    /**
     * 补全组织形态信息
     *
     * @param patternNum2IdMap 组织形态number->id
     * @param patId2NumMap     id->组织形态number
     * @param organization     组织信息
     */
    private void fillOrgPatternInfo(Map<String, Long> patternNum2IdMap, Map<Long, String> patId2NumMap,
                                    Organization organization) {
        Long paramId = organization.getOrgPatternId();
        String dbNumber = patId2NumMap.get(paramId);
        Long dbPatId = patternNum2IdMap.get(organization.getOrgPatternNumber());

        // Same precedence, applied to the organization pattern; the pattern validation in
        // orgValidity relies on the result.
        if (paramId != null && StringUtils.isEmpty(dbNumber)) {
            organization.setOrgPatternNumber(null);
        } else if (null != paramId) {
            organization.setOrgPatternNumber(dbNumber);
        } else if (null != dbPatId) {
            organization.setOrgPatternId(dbPatId);
        }
    }

    /**
     * 补全职能中的组织信息
     *
     * @param orgNum2IdMap 编码->id
     * @param orgId2NumMap id->编码
     * @param multiView    组织职能
     */
    private void fillOrgMultiViewInfo(Map<String, Long> orgNum2IdMap, Map<Long, String> orgId2NumMap,
                                      OrgMultiView multiView) {
        Long paramId = multiView.getSuperOrgId();
        String dbNumber = orgId2NumMap.get(paramId);
        Long dbSuperOrgId = orgNum2IdMap.get(multiView.getSuperOrgNumber());

        // Same precedence for a view's superior org; orgMultiViewValidity then rejects any view
        // left with only one side set.
        if (paramId != null && StringUtils.isEmpty(dbNumber)) {
            multiView.setSuperOrgNumber(null);
        } else if (null != paramId) {
            multiView.setSuperOrgNumber(dbNumber);
        } else if (null != dbSuperOrgId) {
            multiView.setSuperOrgId(dbSuperOrgId);
        }
    }

    /**
     * 获取查询城市的过滤条件
     *
     * @param region        地址信息
     * @param countryId     国家id
     * @param countryNumber 国家 number
     * @return 过滤条件
     */
    private QFilter getCityFilter(Region region, Long countryId, String countryNumber) {
        //城市
        String cityNumber = region.getCityNumber();
        Long cityId = region.getCityId();
        // Four cases are tried in order: country id with city id, country id with city number,
        // country number with city id, country number with city number. Ids take precedence over
        // numbers in both positions. Example: countryNumber C1 and cityNumber X9 with no ids give
        // number = X9 and country.number = C1.
        if (countryId != null && cityId != null) {
            return new QFilter("id", QCP.equals, cityId).and(FIELD_COUNTRY, QCP.equals, countryId);
        }
        if (countryId != null && StringUtils.isNotEmpty(cityNumber)) {
            return new QFilter("number", QCP.equals, cityNumber).and(FIELD_COUNTRY, QCP.equals, countryId);
        }
        if (countryId == null && StringUtils.isNotEmpty(countryNumber) && cityId != null) {
            return new QFilter("id", QCP.equals, cityId).and("country.number", QCP.equals, countryNumber);
        }
        if (countryId == null && StringUtils.isNotEmpty(countryNumber) && cityId == null
                && StringUtils.isNotEmpty(cityNumber)) {
            return new QFilter("number", QCP.equals, cityNumber).and("country.number", QCP.equals, countryNumber);
        }

        // No country, or no city, yields null, and that region gets no city lookup.
        return null;
    }

    /**
     * 封装结果集
     *
     * @param organizations 组织
     * @param response      响应
     */
    private void packResponse(List<OrgParam> organizations, OrgApiResult response) {
        if (CollectionUtils.isEmpty(organizations)) {
            return;
        }

        for (OrgParam organization : organizations) {
            OrgResponseData data = new OrgResponseData();
            // An id of 0 is treated as absent and left out of the response entry.
            long id = organization.getId();
            if (0 != id) {
                data.setId(id);
            }
            data.setName(organization.getName());
            data.setNumber(organization.getNumber());
            // The param's success flag decides the list; failures also carry the param message as
            // reason.
            if (organization.isSuccess()) {
                response.addSuccessData(data);
            } else {
                data.setReason(organization.getMsg());
                response.addFailData(data);
            }
        }
    }

    /**
     * 校验开放接口的权限
     * @param apiNumber 接口编码
     * @param filter 过滤条件
     * @return 校验失败的消息
     */
    private String checkOpenApiPermission(String apiNumber, QFilter filter) {
        // Reads the flag from the cached open API service record whose number equals apiNumber.
        DynamicObject openApiServiceBizObj = BusinessDataServiceHelper.loadSingleFromCache(
                ENTITY_KEY_OPEN_API_SERVICE_NEW, ORG_AUTHOR_FILTER, new QFilter[] {new QFilter("number", QCP.equals, apiNumber)});

        boolean isOrgAuthorFilter = false;
        // A missing record, a null flag or an exception while reading it all leave enforcement
        // off, so the method returns null and the call proceeds.
        try {
            if(openApiServiceBizObj != null && openApiServiceBizObj.get(ORG_AUTHOR_FILTER) != null){
                isOrgAuthorFilter = openApiServiceBizObj.getBoolean(ORG_AUTHOR_FILTER);
            }
        } catch (Exception e) {
            isOrgAuthorFilter = false;
        }
        if(isOrgAuthorFilter){
            // Functional check for the current user on the org entity in the base app with the
            // fixed permission item passed here; a failure returns the message that the caller
            // returns as its failure result.
            if(!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), APP_ID, ENTITY_KEY_BOS_ORG, "47150e89000000ac")){
                return ResManager.loadKDString("没有组织接口权限。", "OrgApi_43", "bos-base-webapi");
            }

            if(filter != null){
                // For query endpoints the data rule is ANDed into the caller's filter in place, so
                // the caller's later load is narrowed to the orgs the user may see; a null rule
                // leaves the filter unchanged.
                QFilter dataPermissionFilter = ServiceFactory.getService(PermissionService.class)
                        .getDataRuleWithoutDim(RequestContext.get().getCurrUserId(), APP_ID, ENTITY_KEY_BOS_ORG, "47150e89000000ac", null);

                if (dataPermissionFilter != null) {
                    filter.and(dataPermissionFilter);
                }
            }
        }

        // null means the check passed or was not enforced.
        return null;
    }

}
