/*
 * Drives UserApi through the gateway-style call, each test starting on a reset platform in which
 * ROOT is department 100000. Batch operations return a UserResult with success entries and fail
 * entries carrying reasons, so a bad user fails alone. addUser creates a minimal user and returns
 * its id for later steps. The last two tests switch on the author filter and grant permission
 * items one at a time, showing which grant lets each operation run and how a data rule then
 * narrows it to some users.
 */
package kd.bos.base.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.base.WebApiTestSupport;
import kd.bos.base.user.pojo.ResponseData;
import kd.bos.base.user.pojo.UserApiSecurity;
import kd.bos.base.user.pojo.UserBaseInfo;
import kd.bos.base.user.pojo.UserResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionServiceImpl;

class UserApiTest extends WebApiTestSupport {

    private UserResult call(String name, String json) throws IOException {
        ApiResult result = call(new UserApi(), name, json);
        assertTrue(result.isSuccess(), result.getMessage());
        return (UserResult) result.getData();
    }

    private List<String> reasons(UserResult result) {
        return result.getFailDataList().stream().map(ResponseData::getReason).collect(Collectors.toList());
    }

    /**
     * Name and number are both set to the given text and a phone is supplied, which covers the
     * name, number and phone-or-email checks seen in the next tests.
     */
    private long addUser(String number) throws IOException {
        UserResult result = call("user_add", "{'users':[{'name':'" + number + "','number':'" + number + "','phone':'138'}]}");
        // The id goes through its string form, so whatever numeric type the result holds parses
        // the same.
        return Long.parseLong(result.getSuccessDataList().get(0).getId().toString());
    }

    @Test
    void userAddAddsAStaffWithTypesDepartmentsAndContactsByNumber() throws IOException {
        long bossId = addUser("BOSS");

        // References are given by number and resolved: ROOT to department 100000, BOSS to the id
        // of the superior, and contact type wechat to 2001, as checked below.
        UserResult result = call("user_add", "{'users':[{'name':'张三','number':'U1','email':'zs@example.com',"
                + "'userTypes':[{'userTypeNumber':'1'}],'departments':[{'dptNumber':'ROOT','position':'经理','superiorNumber':'BOSS'}],"
                + "'contactInfos':[{'contactTypeNumber':'wechat','contact':'zhangsan'}]}]}");

        assertEquals(1, result.getSuccessDataList().size());
        DynamicObject user = row("bos_user", "U1");
        assertEquals(result.getSuccessDataList().get(0).getId(), user.getString("id"));
        assertEquals("1", user.getString("usertype"));
        // entryentity is read as a list of plain maps, so department fields are taken with get
        // rather than through DynamicObject.
        Map<?, ?> department = (Map<?, ?>) ((List<?>) user.get("entryentity")).get(0);
        assertEquals(100000L, department.get("dpt"));
        assertEquals(bossId, department.get("superior"));
        DynamicObject contact = user.getDynamicObjectCollection("contactentity").get(0);
        assertEquals(2001L, contact.getDynamicObject("contacttype").getLong("id"));
        assertEquals("zhangsan", contact.getString("contact"));
    }

    @Test
    void userAddFailsInvalidUsersWithTheirReasonBesideAValidOne() throws IOException {
        // Apart from OK, each user breaks one rule, and the reasons come back in the same order:
        // no name, no number, neither phone nor email, type 7 refused, types 1 and 6 together,
        // unknown type 99, departments and then contacts on a user of type 6, and a type 1
        // department with no position.
        UserResult result = call("user_add", "{'users':[{'name':'ok','number':'OK','phone':'1'},"
                + "{'number':'A','phone':'1'},{'name':'b','phone':'1'},{'name':'c','number':'C'},"
                + "{'name':'d','number':'D','phone':'1','userTypes':[{'userTypeId':7}]},"
                + "{'name':'e','number':'E','phone':'1','userTypes':[{'userTypeNumber':'1'},{'userTypeNumber':'6'}]},"
                + "{'name':'f','number':'F','phone':'1','userTypes':[{'userTypeNumber':'99'}]},"
                + "{'name':'g','number':'G','phone':'1','userTypes':[{'userTypeId':6}],'departments':[{'dptNumber':'ROOT','position':'p'}]},"
                + "{'name':'h','number':'H','phone':'1','userTypes':[{'userTypeId':6}],'contactInfos':[{'contactTypeNumber':'qq','contact':'1'}]},"
                + "{'name':'i','number':'I','phone':'1','userTypes':[{'userTypeId':1}],'departments':[{'dptNumber':'ROOT'}]}]}");

        assertEquals(1, result.getSuccessDataList().size());
        assertEquals(Arrays.asList("新增用户姓名必填。", "新增用户工号必填。", "新增用户时，手机和邮箱不能都为空。", "管理员类型禁止添加",
                "多用户类型中包含职员，禁止添加，职员类型不能与其它类型同时存在。", "人员类型编码为：99的数据不存在",
                "只有职员类型用户才可以设置部门信息。", "只有职员类型用户才可以设置联系信息。", "职位不能为空"), reasons(result));
        assertNull(row("bos_user", "I"));
    }

    @Test
    void idsAreCompletedWithTheirNumbersAndUnknownIdsFail() throws IOException {
        long bossId = addUser("BOSS");

        // The same references given by id are checked for existence. A uses only known ids, while
        // B, C and D each carry the unknown 424242 as department, superior and contact type in
        // turn.
        UserResult result = call("user_add", "{'users':[{'name':'a','number':'A','phone':'1','userTypes':[{'userTypeId':1}],"
                + "'departments':[{'id':100000,'position':'p','superiorId':" + bossId + "}],'contactInfos':[{'contactTypeId':2002,'contact':'1'}]},"
                + "{'name':'b','number':'B','phone':'1','userTypes':[{'userTypeId':1}],'departments':[{'id':424242,'position':'p'}]},"
                + "{'name':'c','number':'C','phone':'1','userTypes':[{'userTypeId':1}],'departments':[{'id':100000,'position':'p','superiorId':424242}]},"
                + "{'name':'d','number':'D','phone':'1','userTypes':[{'userTypeId':1}],'contactInfos':[{'contactTypeId':424242,'contact':'1'}]}]}");

        assertEquals("A", result.getSuccessDataList().get(0).getNumber());
        assertEquals(Arrays.asList("部门ID为424242的数据不存在。", "ID为424242的上级人员不存在。", "ID为424242的联系方式类型不存在。"),
                reasons(result));
    }

    @Test
    void userUpdateChangesTheUserAndNeedsAnId() throws IOException {
        long id = addUser("U1");

        // Four entries: a valid rename, one with no id, one with id 0 and one with an unknown id.
        UserResult result = call("user_update", "{'users':[{'id':" + id + ",'name':'张三丰'},{'name':'x'},{'id':0,'name':'y'},{'id':424242,'name':'z'}]}");

        assertEquals(1, result.getSuccessDataList().size());
        assertEquals("张三丰", row("bos_user", "U1").getString("name"));
        // Reasons do not follow input order here: the unknown id 424242 is reported before the
        // missing id and id 0, so a different kind of check can come first.
        assertEquals(Arrays.asList("人员ID为424242的人员不存在。", "修改人员信息时ID不能为空。", "修改人员信息时，ID为0的数据不存在。"),
                reasons(result));
    }

    @Test
    void usersAddsIdZeroAndUpdatesTheOthers() throws IOException {
        long id = addUser("U1");

        // id 0 adds a user from dataMap, a known id updates that user with dataMap, and 424242
        // matches no user and fails.
        UserResult result = call("users", "{'users':[{'id':0,'dataMap':{'name':'李四','number':'U2'}},"
                + "{'id':" + id + ",'dataMap':{'name':'张三丰'}},{'id':424242,'dataMap':{'name':'x'}}]}");

        assertEquals(2, result.getSuccessDataList().size());
        assertEquals("李四", row("bos_user", "U2").getString("name"));
        assertEquals("张三丰", row("bos_user", "U1").getString("name"));
        assertEquals(Arrays.asList("人员ID为424242的人员不存在。"), reasons(result));
    }

    @Test
    void userDisableEnableAndDeleteActOnIdsAndNumbers() throws IOException {
        long id = addUser("U1");
        addUser("U2");

        // Ids and numbers are checked together. The bad id x is reported before the unknown number
        // NOPE, and only U1 is disabled.
        UserResult disabled = call("user_disable", "{'numbers':['U1','NOPE'],'userIds':['x']}");
        assertEquals(1, disabled.getSuccessDataList().size());
        assertEquals(Arrays.asList("人员ID类型不正确：x", "工号为NOPE的人员不存在。"), reasons(disabled));
        assertFalse(row("bos_user", "U1").getBoolean("enable"));

        call("user_enable", "{'userIds':[" + id + "]}");
        assertTrue(row("bos_user", "U1").getBoolean("enable"));

        // Deleting U2 by number removes its row, so the lookup finds nothing.
        call("user_delete", "{'numbers':['U2']}");
        assertNull(row("bos_user", "U2"));

        // Neither ids nor numbers fails the call with code 501, as for orgs.
        ApiResult neither = call(new UserApi(), "user_delete", "{}");
        assertFalse(neither.isSuccess());
        assertEquals("501", neither.getErrorCode());
    }

    @Test
    void userQueryAndGetUserAnswerTheUsers() throws IOException {
        long id = addUser("U1");

        // NOPE is skipped, leaving only U1, whose id matches the one addUser returned.
        List<?> users = (List<?>) call(new UserApi(), "user_query", "{'numbers':['U1','NOPE']}").getData();
        assertEquals(1, users.size());
        assertEquals(id, ((UserBaseInfo) users.get(0)).getId());

        // getUser answers with a list of maps keyed by field name, not with UserBaseInfo objects.
        List<?> data = (List<?>) call(new UserApi(), "getUser", "{'userId':" + id + "}").getData();
        assertEquals("U1", ((Map<?, ?>) data.get(0)).get("number"));

        ApiResult unknown = call(new UserApi(), "user_nothing", "{}");
        assertEquals("404", unknown.getErrorCode());
    }

    @Test
    void theOrgAuthorFilterSwitchAsksForFunctionAndDataPermission() throws IOException {
        long id1 = addUser("U1");
        long id2 = addUser("U2");
        // The switch is set per API number, so only user_disable and getUser are filtered here.
        switchOnAuthorFilter("user_disable");
        switchOnAuthorFilter("getUser");
        QFilter onlyU1 = new QFilter("number", QCP.equals, "U1");

        // Without any grant, the disable call is refused as a whole with a message.
        ApiResult denied = call(new UserApi(), "user_disable", "{'numbers':['U1']}");
        assertEquals("没有人员“禁用”权限。", denied.getMessage());

        // Item 47160c2b000000ac with a rule matching U1 lets the call run: U1 is disabled, while
        // U2 fails with the data-rule reason and stays enabled.
        PermissionServiceImpl.grant(CURRENT_USER_ID, "bos_user", "47160c2b000000ac");
        PermissionServiceImpl.setDataRule(CURRENT_USER_ID, "bos_user", "47160c2b000000ac", onlyU1);
        UserResult disabled = call("user_disable", "{'userIds':[" + id1 + "," + id2 + "]}");
        assertEquals(1, disabled.getSuccessDataList().size());
        assertEquals(Arrays.asList("没有人员“数据规则禁用”权限。"), reasons(disabled));
        assertTrue(row("bos_user", "U2").getBoolean("enable"));

        // For getUser the rule hides U2: the call still succeeds but returns an empty list.
        PermissionServiceImpl.grant(CURRENT_USER_ID, "bos_user", "47150e89000000ac");
        PermissionServiceImpl.setDataRule(CURRENT_USER_ID, "bos_user", "47150e89000000ac", onlyU1);
        ApiResult hidden = call(new UserApi(), "getUser", "{'userId':" + id2 + "}");
        assertTrue(hidden.isSuccess(), hidden.getMessage());
        assertTrue(((List<?>) hidden.getData()).isEmpty());
    }

    @Test
    void usersSplitsBetweenAddAndModifyPermission() throws IOException {
        long id1 = addUser("U1");
        long id2 = addUser("U2");
        switchOnAuthorFilter("users");
        PermissionServiceImpl.grant(CURRENT_USER_ID, "bos_user", "47150e89000000ac");
        // Holding only 47150e89000000ac, checkPermission, called with the route path, refuses the
        // users route for lack of the modify permission.
        assertEquals("没有人员“修改”权限。", UserApiSecurity.checkPermission("/app/base/users", null).getMsg());
        PermissionServiceImpl.grant(CURRENT_USER_ID, "bos_user", "47156aff000000ac");

        // After 47156aff000000ac is granted, the id 0 entry is added while the U1 update still
        // fails, so users checks each entry against the permission for adding or for changing.
        UserResult result = call("users", "{'users':[{'id':0,'dataMap':{'name':'新','number':'U3'}},{'id':" + id1 + ",'dataMap':{'name':'改'}}]}");
        assertEquals(Arrays.asList("新"), result.getSuccessDataList().stream().map(ResponseData::getName).collect(Collectors.toList()));
        assertEquals(Arrays.asList("没有人员“修改”权限。"), reasons(result));

        PermissionServiceImpl.grant(CURRENT_USER_ID, "bos_user", "4715a0df000000ac");
        // With 4715a0df000000ac granted and a rule matching U1, U1 is renamed while U2 fails with
        // the data-rule reason.
        PermissionServiceImpl.setDataRule(CURRENT_USER_ID, "bos_user", "4715a0df000000ac", new QFilter("number", QCP.equals, "U1"));
        result = call("users", "{'users':[{'id':" + id1 + ",'dataMap':{'name':'改1'}},{'id':" + id2 + ",'dataMap':{'name':'改2'}}]}");
        assertEquals("改1", row("bos_user", "U1").getString("name"));
        assertEquals(Arrays.asList("没有人员“数据规则修改”权限。"), reasons(result));
    }
}
