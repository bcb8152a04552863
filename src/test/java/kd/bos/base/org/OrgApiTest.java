/*
 * Exercises the operations of OrgApi through the gateway-style call, each test starting on a reset
 * platform in which the org numbered ROOT has id 100000 and the name 集团. Batch operations return
 * an OrgApiResult that splits the inputs into success entries and fail entries with a reason, so
 * one bad org does not stop the others. Queries return lists. A request missing its required keys,
 * or naming an unknown operation, fails the whole call with an error code.
 */
package kd.bos.base.org;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.base.WebApiTestSupport;
import kd.bos.base.org.pojo.FullNameOrgResult;
import kd.bos.base.org.pojo.OrgApiResult;
import kd.bos.base.org.pojo.OrgResponseData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionServiceImpl;
import kd.bos.servicehelper.QueryServiceHelper;

class OrgApiTest extends WebApiTestSupport {

    /**
     * A minimal valid org under ROOT, reused by tests that need an org to change.
     */
    private static final String HN = "{'name':'华南公司','number':'HN','parentNumber':'ROOT','orgPatternNumber':'1'}";

    /**
     * Asserts that the call as a whole succeeded, showing the API message if it did not, before
     * unwrapping the batch result.
     */
    private OrgApiResult call(String name, String json) throws IOException {
        ApiResult result = call(new OrgApi(), name, json);
        assertTrue(result.isSuccess(), result.getMessage());
        return (OrgApiResult) result.getData();
    }

    private List<String> reasons(OrgApiResult result) {
        return result.getFailDataList().stream().map(OrgResponseData::getReason).collect(Collectors.toList());
    }

    /**
     * The structure rows that reference the org. An org added without multiViews has one, and each
     * extra view adds one more.
     */
    private List<DynamicObject> structures(DynamicObject org) {
        return QueryServiceHelper.query("bos_adminorg_structure", "", new QFilter("org", QCP.equals, org).toArray());
    }

    @Test
    void orgAddSavesOrgWithRegionCompanyDutiesAndExtProperties() throws IOException {
        // References arrive as numbers and are resolved to ids: ROOT to parent 100000, pattern 1
        // to 11, and the country, city and timezone numbers to the ids checked below.
        OrgApiResult result = call("org_add", "{'orgs':[{'name':'华南公司','number':'HN','parentNumber':'ROOT',"
                + "'orgPatternNumber':'1','comment':'华南','extProperties':{'fcustom':'x'},"
                + "'region':{'countryNumber':'CN','cityNumber':'440300','timezoneNumber':'Asia/Shanghai'},"
                + "'company':{'name':'华南有限公司','establishmentDate':'2020-01-01','businessTerm':'2030-01-01'},"
                + "'multiViews':[{'viewNumber':'02','superOrgNumber':'ROOT'}]}]}");

        assertEquals(1, result.getSuccessDataList().size());
        DynamicObject org = row("bos_adminorg", "HN");
        assertEquals(org.getPkValue(), result.getSuccessDataList().get(0).getId());
        assertEquals("华南公司", org.getString("name"));
        assertEquals(100000L, org.getLong("parent"));
        assertEquals(11L, org.getLong("orgpattern"));
        assertEquals(1000001L, org.getLong("country"));
        assertEquals(1000011L, org.getLong("city"));
        assertEquals(1000021L, org.getLong("timezone"));
        // Company and comment data land in f-prefixed fields, and each extProperties key is
        // written onto the org under its own name, as fcustom shows.
        assertEquals("华南有限公司", org.getString("ffirmname"));
        assertEquals("华南", org.getString("fcomment"));
        assertEquals("x", org.getString("fcustom"));
        assertTrue(org.getBoolean("fisaccounting"));
        // The extra view 02 is why two structure rows are expected rather than one.
        assertEquals(2, structures(org).size());
    }

    @Test
    void orgAddAndUpdateFailInvalidOrgsWithTheirReasonBesideAValidOne() throws IOException {
        // Each entry after HN breaks one rule, and the reasons come back in the same order:
        // unknown parent number, unknown parent id, unknown pattern, business term before the
        // establishment date, a view with no superior org, a city not in the country, and a
        // missing name.
        OrgApiResult result = call("org_add", "{'orgs':[" + HN + ","
                + "{'name':'a','parentNumber':'NOPE'},"
                + "{'name':'b','parentId':999},"
                + "{'name':'c','parentId':100000,'orgPatternNumber':'NOPE'},"
                + "{'name':'d','parentNumber':'ROOT','company':{'establishmentDate':'2020-01-01','businessTerm':'2019-01-01'}},"
                + "{'name':'e','parentNumber':'ROOT','multiViews':[{'viewNumber':'02'}]},"
                + "{'name':'f','parentNumber':'ROOT','region':{'countryNumber':'CN','cityNumber':'NOPE'}},"
                + "{'number':'G','parentNumber':'ROOT'}]}");

        assertEquals(1, result.getSuccessDataList().size());
        assertEquals("HN", result.getSuccessDataList().get(0).getNumber());
        assertEquals(java.util.Arrays.asList("上级组织编码为NOPE的数据不存在。", "上级组织ID为999的数据不存在。",
                "组织形态编码为NOPE的数据不存在。", "营业期限必须晚于成立日期。", "多组织职能中的上级组织信息不存在。",
                "对应国家下城市编码为NOPE不存在。", "名称未填写"), reasons(result));
        // A failed entry leaves no row, even though G had a number.
        assertNull(row("bos_adminorg", "G"));

        // An update needs an id, and a bad parent fails the whole entry, so ROOT keeps the name 集团
        // instead of taking 集团总部.
        result = call("org_update", "{'orgs':[{'name':'无ID'},{'id':100000,'name':'集团总部','parentNumber':'NOPE'}]}");
        assertEquals(java.util.Arrays.asList("修改组织信息时组织id字段必传。", "上级组织编码为NOPE的数据不存在。"), reasons(result));
        assertEquals("集团", row("bos_adminorg", "ROOT").getString("name"));
    }

    @Test
    void orgUpdateChangesTheOrgAndFailsAnUnknownId() throws IOException {
        // org_add returns the new id in its success entry, and the update targets that id.
        long id = (Long) call("org_add", "{'orgs':[" + HN + "]}").getSuccessDataList().get(0).getId();

        // orgPatternId 12 is stored as given, and the unknown id 424242 becomes the only fail
        // entry.
        OrgApiResult result = call("org_update", "{'orgs':[{'id':" + id + ",'name':'华南分公司','simpleName':'华南',"
                + "'orgPatternId':12},{'id':424242,'name':'x'}]}");

        assertEquals(1, result.getSuccessDataList().size());
        DynamicObject org = row("bos_adminorg", "HN");
        assertEquals("华南分公司", org.getString("name"));
        assertEquals("华南", org.getString("simplename"));
        assertEquals(12L, org.getLong("orgpattern"));
        assertEquals(1, result.getFailDataList().size());
    }

    @Test
    void orgQueryAnswersTheOrgsOfThoseNumbersAndFailsWithoutNumbers() throws IOException {
        // Unknown numbers just give no entry, so NOPE adds nothing and only ROOT comes back.
        ApiResult result = call(new OrgApi(), "org_query", "{'numbers':['ROOT','NOPE']}");

        List<?> orgs = (List<?>) result.getData();
        assertEquals(1, orgs.size());
        OrgResponseData root = (OrgResponseData) orgs.get(0);
        assertEquals(100000L, root.getId());
        assertEquals("集团", root.getName());

        // Leaving out numbers fails the whole call with code 500; it does not return every org.
        ApiResult noNumbers = call(new OrgApi(), "org_query", "{}");
        assertFalse(noNumbers.isSuccess());
        assertEquals("500", noNumbers.getErrorCode());
    }

    @Test
    void orgsAddsOrgsByLongNameUnderTheirParents() throws IOException {
        // Each fullname is a path of names joined by underscores, and its last part is created
        // under the org named just before it. Entries run in order, so 华南 exists before 集团_华南_销售部
        // needs it. 集团 alone and 集团_无_部, which passes through a missing 无, are the two failures.
        ApiResult result = call(new OrgApi(), "orgs",
                "{'orgs':[{'fullname':'集团_华南'},{'fullname':'集团_华南_销售部'},{'fullname':'集团'},{'fullname':'集团_无_部'}]}");

        FullNameOrgResult data = (FullNameOrgResult) result.getData();
        assertEquals(java.util.Arrays.asList("集团_华南", "集团_华南_销售部"), data.getSuccessDataList());
        assertEquals(2, data.getFailDataList().size());
        DynamicObject sales = QueryServiceHelper.query("bos_adminorg", "", new QFilter("name", QCP.equals, "销售部").toArray()).get(0);
        assertEquals("华南", sales.getDynamicObject("parent").getString("name"));
    }

    @Test
    void orgFreezeAndUnfreezeSetTheStructuresAndFailBadInput() throws IOException {
        // Numbers and ids are taken together: ROOT succeeds, while the non-numeric id abc and the
        // unknown NOPE fail, with the id problem reported first.
        OrgApiResult result = call("org_freeze", "{'numbers':['ROOT','NOPE'],'orgIds':['abc']}");

        assertEquals(1, result.getSuccessDataList().size());
        assertEquals(java.util.Arrays.asList("组织ID类型不正确：abc", "组织编码为NOPE的组织不存在。"), reasons(result));
        DynamicObject root = row("bos_adminorg", "ROOT");
        // Freezing sets isfreeze on every structure row of the org, not on one view only.
        assertTrue(structures(root).stream().allMatch(s -> s.getBoolean("isfreeze")));

        call("org_unfreeze", "{'orgIds':[100000]}");
        assertTrue(structures(root).stream().noneMatch(s -> s.getBoolean("isfreeze")));

        // Giving neither numbers nor ids fails the call with code 501.
        ApiResult neither = call(new OrgApi(), "org_freeze", "{}");
        assertFalse(neither.isSuccess());
        assertEquals("501", neither.getErrorCode());
    }

    @Test
    void orgBizAddAndDeleteAddAndRemoveDuties() throws IOException {
        long id = (Long) call("org_add", "{'orgs':[" + HN + "]}").getSuccessDataList().get(0).getId();

        // Only the first entry adds view 03. The second lacks an id, and in the third, view 04 has
        // no superior org.
        OrgApiResult added = call("org_biz_add", "{'orgs':[{'id':" + id + ",'multiViews':[{'viewNumber':'03','superOrgNumber':'ROOT'}]},"
                + "{'multiViews':[{'viewNumber':'03','superOrgNumber':'ROOT'}]},{'id':" + id + ",'multiViews':[{'viewNumber':'04'}]}]}");

        assertEquals(1, added.getSuccessDataList().size());
        assertEquals(java.util.Arrays.asList("组织id字段必传。", "多组织职能中的上级组织信息不存在。"), reasons(added));
        DynamicObject org = row("bos_adminorg", "HN");
        // Adding view 03 turns fispurchase on, leaves fissale off and raises the structure count
        // from one to two.
        assertTrue(org.getBoolean("fispurchase"));
        assertFalse(org.getBoolean("fissale"));
        assertEquals(2, structures(org).size());

        // The entry without multiViews fails. Removing view 03 turns fispurchase off again and
        // drops its structure row.
        OrgApiResult deleted = call("org_biz_delete", "{'orgs':[{'id':" + id + ",'multiViews':[{'viewNumber':'03'}]},{'id':" + id + "}]}");
        assertEquals(1, deleted.getSuccessDataList().size());
        assertEquals(java.util.Arrays.asList("组织职能信息multiViews不能为空。"), reasons(deleted));
        assertFalse(org.getBoolean("fispurchase"));
        assertEquals(1, structures(org).size());
    }

    @Test
    void orgQueryBizAnswersTheOrgsOfADutyFilteredByFreeze() throws IOException {
        // HN joins view 02 and is then frozen, so view 02 holds an unfrozen ROOT and a frozen HN.
        call("org_add", "{'orgs':[{'name':'华南公司','number':'HN','parentNumber':'ROOT','multiViews':[{'viewNumber':'02','superOrgNumber':'ROOT'}]}]}");
        call("org_freeze", "{'numbers':['HN']}");

        List<?> all = (List<?>) call(new OrgApi(), "org_query_biz", "{'bizNumber':'02'}").getData();
        // The test treats bizId 2 as view 02. freeze false keeps only the unfrozen orgs, while
        // leaving freeze out returns both.
        List<?> unfrozen = (List<?>) call(new OrgApi(), "org_query_biz", "{'bizId':2,'freeze':false}").getData();

        assertEquals(2, all.size());
        assertEquals(1, unfrozen.size());
        assertEquals("ROOT", ((OrgResponseData) unfrozen.get(0)).getNumber());
        // An unknown duty number fails the call with a message; it does not return an empty list.
        ApiResult unknown = call(new OrgApi(), "org_query_biz", "{'bizNumber':'99'}");
        assertFalse(unknown.isSuccess());
        assertEquals("查询特定职能下的组织信息失败：职能类型不存在。", unknown.getMessage());
    }

    @Test
    void theOrgAuthorFilterSwitchAsksForThePermissionAndItsDataRule() throws IOException {
        call("org_add", "{'orgs':[" + HN + "]}");
        // With the switch on, org_query is refused until item 47150e89000000ac on bos_adminorg is
        // granted, and a data rule on that item then filters the answer.
        switchOnAuthorFilter("org_query");
        String query = "{'numbers':['ROOT','HN']}";

        ApiResult denied = call(new OrgApi(), "org_query", query);
        assertFalse(denied.isSuccess());
        assertEquals("没有组织接口权限。", denied.getMessage());

        PermissionServiceImpl.grant(CURRENT_USER_ID, "bos_adminorg", "47150e89000000ac");
        assertEquals(2, ((List<?>) call(new OrgApi(), "org_query", query).getData()).size());

        // A rule matching only HN narrows the two-number query to HN, although ROOT exists.
        PermissionServiceImpl.setDataRule(CURRENT_USER_ID, "bos_adminorg", "47150e89000000ac", new QFilter("number", QCP.equals, "HN"));
        List<?> narrowed = (List<?>) call(new OrgApi(), "org_query", query).getData();
        assertEquals(1, narrowed.size());
        assertEquals("HN", ((OrgResponseData) narrowed.get(0)).getNumber());
    }

    @Test
    void anUnknownNameIsNotFound() throws IOException {
        // An operation name the plugin does not know gives error code 404.
        ApiResult result = call(new OrgApi(), "org_nothing", "{}");

        assertFalse(result.isSuccess());
        assertEquals("404", result.getErrorCode());
    }
}
