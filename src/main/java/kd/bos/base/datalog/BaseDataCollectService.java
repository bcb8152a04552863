/*
 * Gathers tenant-wide usage statistics from the base database: org structure, users, roles and
 * permissions, license details, base-data control strategies, and master-data and assignment
 * tables. collectBatchData runs a fixed sequence of SQL queries on DBRoute.base and wraps each
 * result in a map keyed by department, table_name, form_id and business_scene. It appends the maps
 * to one list in query order. Single counts go through handleCommonCount, which stores the number
 * under statisticNumExt1; grouped queries are flattened into semicolon-separated strings under
 * numExt1. Some entries are appended only conditionally: the developer-license row when it exists,
 * and the master and assignment counts only when they exceed a threshold.
 */
package kd.bos.base.datalog;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.portal.datalog.service.IDataCollectService;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * Holds no fields, so every call to collectBatchData re-runs all queries and builds a new list;
 * nothing is cached between calls.
 */
public class BaseDataCollectService implements IDataCollectService {

	/**
	 * Always returns a new empty mutable HashMap rather than null, so callers can add to or
	 * iterate over it without a null check.
	 */
	@Override
	public Map<String, Object> collectData() {
		// 基础模块暂无根据单据采集的信息
		return new HashMap<String, Object>(0);
	}

	/**
	 * Entry order in the returned list follows the order of the queries below. The list length
	 * varies because the license-type rows depend on table contents and several entries are
	 * conditional.
	 */
	@Override
	public List<Map<String, Object>> collectBatchData() {

		// The capacity of 36 only sizes the backing array; the list grows past it if many license
		// rows are appended.
		List<Map<String, Object>> cusDataList = new ArrayList<Map<String, Object>>(36);
		// 当前所在租户环境下的租户账号id
		String tenantId = RequestContext.get().getTenantId();
		// cusData 用于存放单条采集信息
		Map<String, Object> cusData = null;
		// 存放采集到的数据数量大小：管理单元数
		String queryAdminOrgCountSql = "select count(*) from t_org_structure where fviewid = 1";
		// handleCommonCount returns a fresh map each time, so reassigning cusData never alters a
		// map already added to the list.
		cusData = handleCommonCount(queryAdminOrgCountSql, "base", "t_org_structure", "bos_adminorg",
				"adminOrgCount");
		cusDataList.add(cusData);

		// 存放采集到的数据数量大小：业务组织数
		// 从组织机构表中获得业务组织数
		String queryBizOrgCountSql = "select count(*) from t_org_org";
		cusData = handleCommonCount(queryBizOrgCountSql, "base", "t_org_org", "bos_org",
				"bizOrgCount");
		cusDataList.add(cusData);

		// 快速添加业务组织数量
		String queryQuickAddBizOrgCountSql = "select count(*) from t_org_org where " + "fisbizorg = '1' and "
				+ "exists (select fid from t_org_structure where fviewid = 1 and forgid = t_org_org.fid)";
		// Counts t_org_org rows flagged fisbizorg = '1' that also have a t_org_structure row with
		// fviewid = 1, through the correlated exists subquery.
		cusData = handleCommonCount(queryQuickAddBizOrgCountSql, "base", "t_org_org", "bos_org",
				"quickAddOizOrgCount");
		cusDataList.add(cusData);

		// 每种业务组织的数量
		String everyBizOrgCountSql = "select fviewid, count(fviewid) from t_org_structure where fviewid in("
				+ "select fid from t_org_bizlist) " + "group by fviewid";

		// Groups structure rows by view id, keeping only view ids listed in t_org_bizlist. For
		// example, rows (10, 5) and (15, 3) become "viewID = 10, bizOrgCount = 5;viewID = 15,
		// bizOrgCount = 3". An empty result yields "", and the entry is still added.
		String everyBizOrgCount = DB.query(DBRoute.base, everyBizOrgCountSql, null,
				new ResultSetHandler<String>() {
					@Override
					public String handle(ResultSet rs) throws Exception {
						StringBuilder everyBizOrgCount = new StringBuilder();
						// 业务组织viewid
						long viewID = 0;
						// 该种业务组织的数量
						long bizOrgCount = 0;
						while (rs.next()) {
							viewID = rs.getLong(1);
							bizOrgCount = rs.getLong(2);
							// The separator is written only before the second and later rows, so
							// the string has no leading or trailing semicolon.
							if (everyBizOrgCount.length() > 0) {
								everyBizOrgCount.append(";");
							}
							everyBizOrgCount.append("viewID = ").append(viewID) // 业务组织viewid
									.append(", bizOrgCount = ").append(bizOrgCount); // 该种业务组织的数量
						}

						return everyBizOrgCount.toString();
					}
				});

		// Grouped results are stored as a string under numExt1 rather than as a number under
		// statisticNumExt1, so consumers must read a different key depending on business_scene.
		cusData = new HashMap<String, Object>(10);
		cusData.put("department", "base");
		cusData.put("table_name", "t_org_structure");
		cusData.put("form_id", "bos_org");
		cusData.put("business_scene", "everyBizOrgCount");
		cusData.put("numExt1", everyBizOrgCount);
		cusDataList.add(cusData);

		// 用户数量
		String queryUserCountSql = "select count(*) from t_sec_user";
		cusData = handleCommonCount(queryUserCountSql, "base", "t_sec_user", "bos_user",
				"userCount");
		cusDataList.add(cusData);

		// 角色数量
		String queryRoleCountSql = "select count(*) from t_perm_role";
		cusData = handleCommonCount(queryRoleCountSql, "base", "t_perm_role", "perm_role",
				"roleCount");
		cusDataList.add(cusData);

		// 角色权限明细表数据数量
		String queryRolePermDetialCountSql = "select count(*) from t_perm_rolepermdetial";
		cusData = handleCommonCount(queryRolePermDetialCountSql, "base", "t_perm_rolepermdetial",
				"perm_roleperm", "rolePermDetialCount");
		cusDataList.add(cusData);

		// 每个角色关联的每种维度的组织类型的去重数以及维度类型
		String queryRoleDimCountSql = "select froleid, fdimtype, count(distinct forgid) cc "
				+ "from t_perm_userrole group by froleid, fdimtype order by cc desc";

		// Ordering by the distinct org count descending puts the role and dimension pairs that
		// cover the most orgs first in the joined string.
		String roleDimCount = DB.query(DBRoute.base, queryRoleDimCountSql, null,
				new ResultSetHandler<String>() {

					@Override
					public String handle(ResultSet rs) throws Exception {

						StringBuilder roleDimCount = new StringBuilder();
						// 角色id
						String roleID = null;
						// 维度类型
						String dimType = null;
						// 角色维度数
						Long count = 0L;
						// Each row contributes one "roleID = ..., dimType = ..., roleDimCount =
						// ..." segment; a null role or dimension id appends the text "null".
						while (rs.next()) {
							// 角色id
							roleID = rs.getString(1);
							// 维度类型
							dimType = rs.getString(2);
							// 角色维度数
							count = rs.getLong(3);
							if (roleDimCount.length() > 0) {
								roleDimCount.append(";");
							}
							roleDimCount.append("roleID = ").append(roleID) // 角色id
									.append(", dimType = ").append(dimType) // 维度类型
									.append(", roleDimCount = ").append(count); // 角色维度数
						}

						return roleDimCount.toString();
					}
				});

		cusData = new HashMap<String, Object>(10); // 存放采集到的数据
		cusData.put("department", "base");
		cusData.put("table_name", "t_perm_userrole");
		cusData.put("form_id", "perm_userrole");
		cusData.put("business_scene", "roleDimCount");
		cusData.put("numExt1", roleDimCount);
		cusDataList.add(cusData);

		// 用户角色（岗位）表数据量
		String queryUserRoleCountSql = "select count(*) from t_perm_userrole";
		cusData = handleCommonCount(queryUserRoleCountSql, "base", "t_perm_userrole", "perm_userrole",
				"userRoleCount");
		cusDataList.add(cusData);

		// 用户组角色表总数
		String queryUserGrpRoleCountSql = "select count(*) from t_perm_usrgrprole";
		cusData = handleCommonCount(queryUserGrpRoleCountSql, "base", "t_perm_usrgrprole", "perm_usrgrprole",
				"userGrpRoleCount");
		cusDataList.add(cusData);

		// 业务角色数量
		String queryBizRoleCountSql = "select count(*) from t_perm_bizrole";
		cusData = handleCommonCount(queryBizRoleCountSql, "base", "t_perm_bizrole", "perm_bizrole",
				"bizRoleCount");
		cusDataList.add(cusData);

		// 业务角色组成角色数量
		String queryBizRoleComRoleCountSql = "select count(*) from t_perm_bizrolecomrole";
		cusData = handleCommonCount(queryBizRoleComRoleCountSql, "base", "t_perm_bizrolecomrole",
				"perm_bizrolecomrole", "bizRoleComRoleCount");
		cusDataList.add(cusData);

		// 业务角色权限关联数量
		String queryBizRolePermCountSql = "select count(*) from t_perm_bizroleperm";
		cusData = handleCommonCount(queryBizRolePermCountSql, "base", "t_perm_bizroleperm",
				"perm_bizroleperm", "bizRolePermCount");
		cusDataList.add(cusData);

		// 业务角色禁止权限分配数量
		String queryBizRoleDisPermCountSql = "select count(*) from t_perm_bizroledisperm";
		cusData = handleCommonCount(queryBizRoleDisPermCountSql, "base", "t_perm_bizroledisperm",
				"perm_bizroledisperm", "bizRoleDisPermCount");
		cusDataList.add(cusData);

		// 用户业务角色关联数量
		String queryUserBizRoleCountSql = "select count(*) from t_perm_userbizrole";
		cusData = handleCommonCount(queryUserBizRoleCountSql, "base", "t_perm_userbizrole", "perm_userbizrole",
				"userBizRoleCount");
		cusDataList.add(cusData);

		// 业务角色组织数量
		String queryBizRoleOrgCountSql = "select count(*) from t_perm_bizroleorg";
		cusData = handleCommonCount(queryBizRoleOrgCountSql, "base", "t_perm_bizroleorg", "perm_bizroleorg",
				"bizRoleOrgCount");
		cusDataList.add(cusData);

		// 用户权限明细表数据量，关联用户权限表统计
		String queryUserPermDetailCountSql = "select count(a.fentryid) from t_perm_userpermdetail a"
				+ " inner join t_perm_userperm b on b.fid = a.fid";
		// The inner join drops detail rows whose fid has no matching t_perm_userperm header, so
		// this can be lower than the raw detail row count.
		cusData = handleCommonCount(queryUserPermDetailCountSql, "base", "t_perm_userpermdetail",
				"perm_userperm", "userPermDetailCount");
		cusDataList.add(cusData);

		// 用户在用户组中数量
		String queryUserGroupStaffCountSql = "select count(distinct fusergroupid) from t_sec_usergroupstaff";
		// count(distinct fusergroupid) gives the number of user groups that have at least one
		// staff row, not the number of staff rows.
		cusData = handleCommonCount(queryUserGroupStaffCountSql, "base", "t_sec_usergroupstaff",
				"bos_usergroupstaff", "userGroupStaffCount");
		cusDataList.add(cusData);

		/*
		 * 按开发人员
		 */
		// 按开发人员 查询语句
		String queryCP_DEVCountSql = "select fgroupid , ftotalcount ,fassignedcount , fremaincount "
				+ "from t_lic_licensedetail where fgroupid = 13";
		// 按开发人员数数据封装
		Object[] cp_DEVCount = DB.query(DBRoute.base, queryCP_DEVCountSql, null,
				new ResultSetHandler<Object[]>() {
					@Override
					public Object[] handle(ResultSet rs) throws Exception {
						// Stays null when no license detail row exists for group 13. If several
						// rows match, only the first is read.
						Object[] cp_DEVCount = null;
						// 分组id
						Long groupID = 0L;
						// 总数
						Long totalCount = 0L;
						// 已分配数
						Long assignedCount = 0L;
						// 剩余数
						Long remainCount = 0L;
						if (rs.next()) {
							groupID = rs.getLong(1);
							totalCount = rs.getLong(2);
							assignedCount = rs.getLong(3);
							remainCount = rs.getLong(4);
							cp_DEVCount = new Object[] { groupID, totalCount, assignedCount, remainCount };
						}
						return cp_DEVCount;
					}

				});

		// 无按开发人员的授权记录时不采集
		if (cp_DEVCount != null) {
			// Built only when the handler found a row. The four values map to statisticNumExt1
			// through statisticNumExt4 in the column order of the select: group id, total,
			// assigned, remaining.
			cusData = new HashMap<String, Object>(10); // 存放采集到的数据
			cusData.put("department", "base");
			cusData.put("table_name", "t_lic_licensedetail");
			cusData.put("form_id", "lic_license");
			cusData.put("business_scene", "cp_DEVCount");
			cusData.put("statisticNumExt1", cp_DEVCount[0]);// 分组id
			cusData.put("statisticNumExt2", cp_DEVCount[1]);// 总数
			cusData.put("statisticNumExt3", cp_DEVCount[2]);// 已分配数
			cusData.put("statisticNumExt4", cp_DEVCount[3]);// 剩余数
			cusDataList.add(cusData);
		}

		// 授权级别及 总的授权人数数量
		String queryLicenseDetailSql = "select fgroupid , ftotalcount ,fassignedcount , fremaincount "
				+ "from t_lic_licensedetail";

		// Reads every license detail row without a filter, so the group 13 row above also appears
		// again inside this joined string.
		String licenseDetail = DB.query(DBRoute.base, queryLicenseDetailSql, null,
				new ResultSetHandler<String>() {

					@Override
					public String handle(ResultSet rs) throws Exception {

						StringBuilder licenseDetail = new StringBuilder();
						// 分组id
						Long groupID = 0L;
						// 总数
						Long totalCount = 0L;
						// 已分配数
						Long assignedCount = 0L;
						// 剩余数
						Long remainCount = 0L;
						while (rs.next()) {
							// 分组id
							groupID = rs.getLong(1);
							// 总数
							totalCount = rs.getLong(2);
							// 已分配数
							assignedCount = rs.getLong(3);
							// 剩余数
							remainCount = rs.getLong(4);
							if (licenseDetail.length() > 0) {
								licenseDetail.append(";");
							}
							licenseDetail.append("groupID = ").append(groupID) // 分组id
									.append(", totalCount = ").append(totalCount) // 总数
									.append(", assignedCount = ").append(assignedCount) // 已分配数
									.append(", remainCount = ").append(remainCount); // 剩余数
						}

						return licenseDetail.toString();
					}
				});

		cusData = new HashMap<String, Object>(10); // 存放采集到的数据
		cusData.put("department", "base");
		cusData.put("table_name", "t_lic_licensedetail");
		cusData.put("form_id", "lic_license");
		cusData.put("business_scene", "licenseDetail");
		cusData.put("numExt1", licenseDetail);
		cusDataList.add(cusData);

		// 按并发用户
		String queryG_CRICountSql = "select count(*) "
				+ "from t_lic_licensedetail where fgroupid = 187";

		// This count is the number of detail rows with that group id, not the sum of their
		// ftotalcount values; it is 0 when the group is absent.
		cusData = handleCommonCount(queryG_CRICountSql, "base", "t_lic_licensedetail", "lic_license",
				"G_CRI");
		cusDataList.add(cusData);

		// 按注册用户
		String queryG_RSRICountSql = "select count(*) "
				+ "from t_lic_licensedetail where fgroupid = 186";

		cusData = handleCommonCount(queryG_RSRICountSql, "base", "t_lic_licensedetail", "lic_license",
				"G_RSRI");
		cusDataList.add(cusData);

		// 判断是否为高可用租户,false为普通租户
		boolean isHighAvailabilityMode = "true"
				.equals(System.getProperty(tenantId + "_license.highavailabilitymode"));

		// Taken from a JVM system property named by the tenant id plus a suffix. Only the exact
		// string "true" gives true; an absent property or any other value gives false.
		cusData = new HashMap<String, Object>(10); // 存放采集到的数据
		cusData.put("department", "base");
		cusData.put("table_name", "t_lic_license");
		cusData.put("form_id", "lic_license");
		cusData.put("business_scene", "HighAvailabilityMode");
		cusData.put("numExt1", isHighAvailabilityMode);
		cusDataList.add(cusData);

		// 判断是否为公有云租户
		String pubTenantType = LicenseServiceHelper.getPubTenantType();
		// 是否为公有云
		boolean isPublic = false;
		// A blank type leaves isPublic false; otherwise Boolean.parseBoolean gives true only for
		// "true", ignoring case.
		if (!StringUtils.isBlank(pubTenantType)) {
			isPublic = Boolean.parseBoolean(pubTenantType);
		}
		// Unlike the other entries, this map carries no table_name or form_id keys.
		cusData = new HashMap<String, Object>(10); // 存放采集到的数据
		cusData.put("department", "base");
		cusData.put("business_scene", "isPublicType");
		cusData.put("numExt1", isPublic);
		cusDataList.add(cusData);

		// 当前所在租户环境下的license的产品编码、类型
		String queryLicenseType = "select fproductno ,ftype from t_lic_license";

		// The handler appends directly to cusDataList, one map per license row, and its null
		// return is discarded. A table with no rows adds no licenseType entries, while three rows
		// add three.
		DB.query(DBRoute.base, queryLicenseType, null, new ResultSetHandler<Object>() {
			@Override
			public Object handle(ResultSet rs) throws Exception {

				while (rs.next()) {
					Map<String, Object> cusData = new HashMap<String, Object>(10);
					cusData.put("department", "base");
					cusData.put("table_name", "t_lic_license");
					cusData.put("form_id", "lic_license");
					cusData.put("business_scene", "licenseType");
					// These columns are read by label rather than by position, so renaming a
					// selected column would break them.
					cusData.put("numExt1", rs.getString("fproductno"));
					// 正式还是临时授权，ftype为2时为临时授权，否则为正式授权
					cusData.put("numExt2",
							("2".equals(rs.getString("ftype"))) ? "temporaryLicense"
									: "formalLicense");
					cusDataList.add(cusData);
				}

				return null;
			}

		});

		// 每种默认管控策略的基础资料数
		String queryDefaultCtrlStrategyCountSql = "select fdefaultctrlstrategy, count(fbasedataid) "
				+ "from T_BD_DefaultCtrlStrategy group by fdefaultctrlstrategy";

		// Produces one "defaultCtrlStrategy = X, basedataCount = N" segment per strategy value,
		// counting base-data ids per strategy and joining segments with semicolons.
		String defaultCtrlStrategyCount = DB.query(DBRoute.base, queryDefaultCtrlStrategyCountSql, null,
				new ResultSetHandler<String>() {

					@Override
					public String handle(ResultSet rs) throws Exception {

						StringBuilder defaultCtrlStrategyCount = new StringBuilder();
						// 默认管控策略
						String defaultCtrlStrategy = null;
						// 基础资料数
						long baseDataCount = 0;
						while (rs.next()) {
							defaultCtrlStrategy = rs.getString(1);
							baseDataCount = rs.getLong(2);
							if (defaultCtrlStrategyCount.length() > 0) {
								defaultCtrlStrategyCount.append(";");
							}
							defaultCtrlStrategyCount.append("defaultCtrlStrategy = ").append(defaultCtrlStrategy) // 默认管控策略
									.append(", basedataCount = ").append(baseDataCount); // 基础资料数
						}

						return defaultCtrlStrategyCount.toString();
					}
				});

		cusData = new HashMap<String, Object>(10);
		cusData.put("department", "base");
		cusData.put("table_name", "T_BD_DefaultCtrlStrategy");
		cusData.put("form_id", "bd_bddefctrlstrtgy");
		cusData.put("business_scene", "defaultCtrlStrategyCount");
		cusData.put("numExt1", defaultCtrlStrategyCount);
		cusDataList.add(cusData);

		// 辅助资料表的数据总数
		String queryAssistantDataCountSql = "select count(fid) from T_BAS_ASSISTANTDATA";
		cusData = handleCommonCount(queryAssistantDataCountSql, "base", "T_BAS_ASSISTANTDATA",
				"bos_assistantdatagroup", "AssistantDataCount");
		cusDataList.add(cusData);

		// 辅助资料表条目的数据总数
		String queryAssistantDataEntryCountSql = "select count(*) from t_bas_assistantdataentry";
		cusData = handleCommonCount(queryAssistantDataEntryCountSql, "base", "t_bas_assistantdataentry",
				"bos_assistantdata_detail", "AssistantDataEntryCount");
		cusDataList.add(cusData);

		// 物料master表中的统计数目
		String queryMaterialCountSql = "select count(fid) from t_bd_material where fid = fmasterid";
		// The count is read back from the map because handleCommonCount only returns the map. It
		// always stores a non-null Long, so the cast and the unboxing in the comparison below
		// cannot hit null.
		cusData = handleCommonCount(queryMaterialCountSql, "base", "t_bd_material", "bd_material",
				"MaterialCount");
		// 查询总数
		Long materialCount = (Long) cusData.get("statisticNumExt1");
		// 防止数据总量过大，当数量大于20W才采集
		if (materialCount > 200000L) {
			// The comparison is strict: a count of exactly 200000 is discarded, while 200001 is
			// added. Counting rows where fid = fmasterid restricts the count to master records.
			cusDataList.add(cusData);
		}

		// 客户master表中的统计数目
		String queryCustomerCountSql = "select count(fid) from t_bd_customer where fid = fmasterid";
		cusData = handleCommonCount(queryCustomerCountSql, "base", "t_bd_customer", "bd_customer",
				"CustomerCount");
		// 查询总数
		Long customerCount = (Long) cusData.get("statisticNumExt1");
		// 防止数据总量过大，当数量大于20W才采集
		if (customerCount > 200000L) {
			cusDataList.add(cusData);
		}

		// 供应商master表中的统计数目
		String querySupplierCountSql = "select count(fid) from t_bd_supplier where fid = fmasterid";
		cusData = handleCommonCount(querySupplierCountSql, "base", "t_bd_supplier", "bd_supplier",
				"SupplierCount");
		// 查询总数
		Long supplierCount = (Long) cusData.get("statisticNumExt1");
		// 防止数据总量过大，当数量大于20W才采集
		if (supplierCount > 200000L) {
			cusDataList.add(cusData);
		}

		// 物料分配表中的数目
		String queryMaterialUseregCountSql = "select count(fdataid) from t_bd_materialusereg";
		// The assignment table reuses the bd_material form id but has its own business scene. Its
		// threshold is 20000000, so 20000000 rows are skipped and 20000001 are reported.
		cusData = handleCommonCount(queryMaterialUseregCountSql, "base", "t_bd_materialusereg", "bd_material",
				"MaterialUseregCount");
		// 查询总数
		Long materialUseregCount = (Long) cusData.get("statisticNumExt1");
		// 防止数据总量过大，当数量大于2000W才采集
		if (materialUseregCount > 20000000L) {
			cusDataList.add(cusData);
		}

		// 客户分配表中的数目
		String queryCustomerUseregCountSql = "select count(fdataid) from t_bd_customerusereg";
		cusData = handleCommonCount(queryCustomerUseregCountSql, "base", "t_bd_customerusereg", "bd_customer",
				"CustomerUseregCount");
		// 查询总数
		Long customerUseregCount = (Long) cusData.get("statisticNumExt1");
		// 防止数据总量过大，当数量大于2000W才采集
		if (customerUseregCount > 20000000L) {
			cusDataList.add(cusData);
		}

		// 供应商分配表中的数目
		String querySupplierUseregCountSql = "select count(fdataid) from t_bd_supplierusereg";
		cusData = handleCommonCount(querySupplierUseregCountSql, "base", "t_bd_supplierusereg", "bd_supplier",
				"SupplierUseregCount");
		// 查询总数
		Long supplierUseregCount = (Long) cusData.get("statisticNumExt1");
		// 防止数据总量过大，当数量大于2000W才采集
		if (supplierUseregCount > 20000000L) {
			cusDataList.add(cusData);
		}

		// 物料主业务组织修改表中的数目
		String queryMaterialUCountSql = "select count(fdataid) from t_bd_material_u";
		// Follows the same pattern with the same 20000000 threshold; the count is computed on
		// every call even when the entry is dropped.
		cusData = handleCommonCount(queryMaterialUCountSql, "base", "t_bd_material_u", "bd_material",
				"MaterialUCount");
		// 查询总数
		Long materialUCount = (Long) cusData.get("statisticNumExt1");
		// 防止数据总量过大，当数量大于2000W才采集
		if (materialUCount > 20000000L) {
			cusDataList.add(cusData);
		}

		// 客户主业务组织修改表中的数目
		String queryCustomerUCountSql = "select count(fdataid) from t_bd_customer_u";
		cusData = handleCommonCount(queryCustomerUCountSql, "base", "t_bd_customer_u", "bd_customer",
				"CustomerUCount");
		// 查询总数
		Long customerUCount = (Long) cusData.get("statisticNumExt1");
		// 防止数据总量过大，当数量大于2000W才采集
		if (customerUCount > 20000000L) {
			cusDataList.add(cusData);
		}

		// 供应商主业务组织修改表中的数目
		String querySupplierUCountSql = "select count(fdataid) from t_bd_supplier_u";
		cusData = handleCommonCount(querySupplierUCountSql, "base", "t_bd_supplier_u", "bd_supplier",
				"SupplierUCount");
		// 查询总数
		Long supplierUCount = (Long) cusData.get("statisticNumExt1");
		// 防止数据总量过大，当数量大于2000W才采集
		if (supplierUCount > 20000000L) {
			cusDataList.add(cusData);
		}

		// The caller receives the list itself, including any maps added inside the license-type
		// handler.
		return cusDataList;
	}

	/**
	 * 处理一般某类对象的统计数量
	 * 
	 * @param queryCountSql   查询统计数量sql
	 * @param department      统计变量的业务部门
	 * @param tableName       变量统计对象表名
	 * @param formId          统计数据主对象标识
	 * @param businessScene   统计数据业务场景
	 * @return Map<String, Object> 返回统计数量信息
	 */
	private Map<String, Object> handleCommonCount(String queryCountSql, String department, String tableName,
			String formId, String businessScene) {

		// Reads only column 1 of the first row and falls back to 0 when there is no row. JDBC
		// getLong also returns 0 for an SQL NULL, so the stored count is never null.
		Long count = DB.query(DBRoute.base, queryCountSql, null, new ResultSetHandler<Long>() {
			@Override
			public Long handle(ResultSet rs) throws Exception {
				Long count = 0L;
				if (rs.next()) {
					count = rs.getLong(1);
				}
				return count;
			}
		});
		// The five keys set here form the common shape that collectBatchData relies on when it
		// reads statisticNumExt1 back for its threshold checks.
		Map<String, Object> cusData = new HashMap<String, Object>(10);
		cusData.put("department", department);
		cusData.put("table_name", tableName);
		cusData.put("form_id", formId);
		cusData.put("business_scene", businessScene);
		cusData.put("statisticNumExt1", count);
		return cusData;
	}

}
