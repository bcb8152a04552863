// 苍穹（Cosmic）平台替身：平台人员服务在本地的实现，在 MemoryStore 上维护人员（bos_user），
// 一行即参数的 dataMap（部门分录 entryentity、联系方式分录 contactentity 按原样保存），另记启用状态 enable。
package kd.bos.permission.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.MemoryStore;
import kd.bos.permission.model.UserParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.JSONUtils;

public class UserServiceImpl implements IUserService {

    private static final String USER = "bos_user";

    @Override
    public void addOrUpdate(List<UserParam> params) {
        for (UserParam param : params) {
            if (param.getId() == 0) {
                add(Collections.singletonList(param));
            } else {
                update(Collections.singletonList(param));
            }
        }
    }

    public void add(List<UserParam> params) {
        for (UserParam param : params) {
            long id = param.getCustomUserId() != 0 ? param.getCustomUserId() : MemoryStore.newId();
            String error = MemoryStore.findById(USER, id) != null ? String.format("人员ID%s已存在。", id) : checkNumber(param, id);
            if (error != null) {
                fail(param, error);
                continue;
            }
            DynamicObject user = BusinessDataServiceHelper.newDynamicObject(USER);
            user.set("enable", true);
            apply(user, param);
            user.set("id", id);
            MemoryStore.rows(USER).add(user);
            param.setId(id);
            param.setSuccess(true);
        }
    }

    public void update(List<UserParam> params) {
        for (UserParam param : params) {
            DynamicObject user = MemoryStore.findById(USER, param.getId());
            String error = user == null ? String.format("人员ID为%s的人员不存在。", param.getId()) : checkNumber(param, param.getId());
            if (error != null) {
                fail(param, error);
                continue;
            }
            apply(user, param);
            user.set("id", param.getId());
            param.setSuccess(true);
        }
    }

    public void setEnable(List<UserParam> params, boolean enable) {
        for (UserParam param : params) {
            DynamicObject user = MemoryStore.findById(USER, param.getId());
            if (user == null) {
                fail(param, String.format("人员ID为%s的人员不存在。", param.getId()));
                continue;
            }
            user.set("enable", enable);
            param.setSuccess(true);
        }
    }

    public void delete(List<UserParam> params) {
        for (UserParam param : params) {
            DynamicObject user = MemoryStore.findById(USER, param.getId());
            if (user == null) {
                fail(param, String.format("人员ID为%s的人员不存在。", param.getId()));
                continue;
            }
            MemoryStore.rows(USER).remove(user);
            param.setSuccess(true);
        }
    }

    /**
     * 这些人员的数据，每人一个 Map
     */
    public List<Map<String, Object>> get(List<Long> userIds) {
        List<Map<String, Object>> users = new ArrayList<>(userIds.size());
        for (Long userId : userIds) {
            DynamicObject user = MemoryStore.findById(USER, userId);
            if (user != null) {
                try {
                    users.add(JSONUtils.cast(JSONUtils.toString(user), Map.class));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return users;
    }

    private String checkNumber(UserParam param, long selfId) {
        Object number = param.getDataMap() == null ? null : param.getDataMap().get("number");
        boolean taken = number != null && MemoryStore.rows(USER).stream()
                .anyMatch(user -> number.toString().equals(user.getString("number")) && user.getLong("id") != selfId);
        return taken ? String.format("工号为%s的人员已存在。", number) : null;
    }

    private void apply(DynamicObject user, UserParam param) {
        if (param.getDataMap() != null) {
            param.getDataMap().forEach(user::set);
        }
    }

    private void fail(UserParam param, String msg) {
        param.setSuccess(false);
        param.setMsg(msg);
    }
}
