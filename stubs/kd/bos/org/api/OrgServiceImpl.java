// 苍穹（Cosmic）平台替身：平台组织服务在本地的实现，在 MemoryStore 上维护组织（bos_adminorg）、
// 组织结构（bos_adminorg_structure：org、parent、view、isfreeze）和组织职能属性（bos_org_biz 的 propertyname）。
package kd.bos.org.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.MemoryStore;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgServiceImpl implements IOrgService {

    private static final String ORG = "bos_adminorg";
    private static final String STRUCTURE = "bos_adminorg_structure";
    private static final String BIZ = "bos_org_biz";
    private static final String PATTERN = "bos_org_pattern";

    /**
     * 行政组织职能编码
     */
    private static final String ADMIN_VIEW = "01";

    public void add(List<OrgParam> params) {
        for (OrgParam param : params) {
            long id = param.getCustomOrgId() != 0 ? param.getCustomOrgId() : MemoryStore.newId();
            DynamicObject parent = MemoryStore.findById(ORG, param.getParentId());
            String error = checkOrg(param, id);
            if (error == null && MemoryStore.findById(ORG, id) != null) {
                error = String.format("组织ID%s已存在。", id);
            }
            if (error == null && parent == null) {
                error = String.format("上级组织ID为%s的组织不存在。", param.getParentId());
            }
            if (error != null) {
                fail(param, error);
                continue;
            }
            DynamicObject org = BusinessDataServiceHelper.newDynamicObject(ORG);
            org.set("id", id);
            org.set("number", param.getNumber() == null ? String.valueOf(id) : param.getNumber());
            MemoryStore.rows(ORG).add(org);
            apply(org, param, parent);
            addView(org, findView(ADMIN_VIEW), parent);
            param.setId(id);
            param.setSuccess(true);
        }
    }

    public void update(List<OrgParam> params) {
        for (OrgParam param : params) {
            DynamicObject org = MemoryStore.findById(ORG, param.getId());
            DynamicObject parent = MemoryStore.findById(ORG, param.getParentId());
            String error = org == null ? String.format("组织ID为%s的组织不存在。", param.getId()) : checkOrg(param, param.getId());
            if (error == null && param.getParentId() != 0 && (parent == null || parent == org)) {
                error = String.format("上级组织ID为%s的组织不存在。", param.getParentId());
            }
            if (error != null) {
                fail(param, error);
                continue;
            }
            apply(org, param, parent);
            if (parent != null) {
                addView(org, findView(ADMIN_VIEW), parent);
            }
            param.setSuccess(true);
        }
    }

    /**
     * 封存或解封组织：设置该组织全部结构行的 isfreeze
     */
    public void setFreeze(List<OrgParam> params, boolean freeze) {
        for (OrgParam param : params) {
            DynamicObject org = MemoryStore.findById(ORG, param.getId());
            if (org == null) {
                fail(param, String.format("组织ID为%s的组织不存在。", param.getId()));
                continue;
            }
            structures(org, null).forEach(structure -> structure.set("isfreeze", freeze));
            succeed(param, org);
        }
    }

    @Override
    public void addByFullname(List<OrgParam> params) {
        Map<String, DynamicObject> longName2Org = new HashMap<>();
        MemoryStore.rows(ORG).forEach(org -> longName2Org.put(longName(org), org));
        for (OrgParam param : params) {
            String fullname = param.getFullname();
            int index = fullname == null ? -1 : fullname.lastIndexOf('_');
            DynamicObject parent = index < 0 ? null : longName2Org.get(fullname.substring(0, index));
            if (longName2Org.containsKey(fullname)) {
                fail(param, String.format("长名称为%s的组织已存在。", fullname));
            } else if (parent == null) {
                fail(param, String.format("组织长名称%s的上级组织不存在。", fullname));
            } else {
                param.setName(fullname.substring(index + 1));
                param.setParentId(parent.getLong("id"));
                add(Collections.singletonList(param));
                if (param.isSuccess()) {
                    longName2Org.put(fullname, MemoryStore.findById(ORG, param.getId()));
                }
            }
        }
    }

    @Override
    public void addDuty(List<OrgParam> params) {
        for (OrgParam param : params) {
            DynamicObject org = MemoryStore.findById(ORG, param.getId());
            String error = org == null ? String.format("组织ID为%s的组织不存在。", param.getId()) : checkViews(param, true);
            if (error != null) {
                fail(param, error);
                continue;
            }
            addDuties(org, param);
            succeed(param, org);
        }
    }

    @Override
    public void deleteDuty(List<OrgParam> params) {
        for (OrgParam param : params) {
            DynamicObject org = MemoryStore.findById(ORG, param.getId());
            String error = org == null ? String.format("组织ID为%s的组织不存在。", param.getId()) : checkViews(param, false);
            if (error != null) {
                fail(param, error);
                continue;
            }
            for (String viewNumber : param.getMultiViewMap().keySet()) {
                DynamicObject view = findView(viewNumber);
                org.set(view.getString("propertyname"), false);
                MemoryStore.rows(STRUCTURE).removeAll(structures(org, view));
            }
            succeed(param, org);
        }
    }

    /**
     * 校验编码唯一、组织形态与职能，返回失败原因，通过时为 null
     */
    private String checkOrg(OrgParam param, long selfId) {
        String number = param.getNumber();
        boolean numberTaken = number != null && MemoryStore.rows(ORG).stream()
                .anyMatch(org -> number.equals(org.getString("number")) && org.getLong("id") != selfId);
        if (numberTaken) {
            return String.format("编码为%s的组织已存在。", number);
        }
        if (param.getOrgPatternId() != 0 && MemoryStore.findById(PATTERN, param.getOrgPatternId()) == null) {
            return String.format("组织形态ID为%s的数据不存在。", param.getOrgPatternId());
        }
        return checkViews(param, true);
    }

    private String checkViews(OrgParam param, boolean needParent) {
        Map<String, OrgDutyView> views = param.getMultiViewMap();
        if (views == null) {
            return null;
        }
        for (Map.Entry<String, OrgDutyView> entry : views.entrySet()) {
            if (findView(entry.getKey()) == null) {
                return String.format("编码为%s的组织职能不存在。", entry.getKey());
            }
            Long parentId = entry.getValue().getParentId();
            if (needParent && (parentId == null || MemoryStore.findById(ORG, parentId) == null)) {
                return String.format("职能%s的上级组织ID为%s的组织不存在。", entry.getKey(), parentId);
            }
        }
        return null;
    }

    private void apply(DynamicObject org, OrgParam param, DynamicObject parent) {
        if (param.getName() != null) {
            org.set("name", param.getName());
        }
        if (param.getNumber() != null) {
            org.set("number", param.getNumber());
        }
        if (parent != null) {
            org.set("parent", parent);
        }
        if (param.getOrgPatternId() != 0) {
            org.set("orgpattern", MemoryStore.findById(PATTERN, param.getOrgPatternId()));
        }
        if (param.getPropertyMap() != null) {
            param.getPropertyMap().forEach(org::set);
        }
        addDuties(org, param);
    }

    private void addDuties(DynamicObject org, OrgParam param) {
        if (param.getMultiViewMap() != null) {
            param.getMultiViewMap().forEach((viewNumber, view) ->
                    addView(org, findView(viewNumber), MemoryStore.findById(ORG, view.getParentId())));
        }
    }

    /**
     * 把组织纳入职能视图：职能属性置为 true，该视图的结构行记下上级组织
     */
    private void addView(DynamicObject org, DynamicObject view, DynamicObject parent) {
        org.set(view.getString("propertyname"), true);
        List<DynamicObject> existing = structures(org, view);
        DynamicObject structure = existing.isEmpty() ? BusinessDataServiceHelper.newDynamicObject(STRUCTURE) : existing.get(0);
        if (existing.isEmpty()) {
            structure.set("id", MemoryStore.newId());
            structure.set("org", org);
            structure.set("view", view);
            structure.set("isfreeze", false);
            MemoryStore.rows(STRUCTURE).add(structure);
        }
        structure.set("parent", parent);
    }

    private List<DynamicObject> structures(DynamicObject org, DynamicObject view) {
        QFilter filter = new QFilter("org", QCP.equals, org);
        if (view != null) {
            filter.and("view", QCP.equals, view);
        }
        return MemoryStore.select(STRUCTURE, filter.toArray());
    }

    private DynamicObject findView(String viewNumber) {
        List<DynamicObject> views = MemoryStore.select(BIZ, new QFilter("fnumber", QCP.equals, viewNumber).toArray());
        return views.isEmpty() ? null : views.get(0);
    }

    /**
     * 组织长名称：从根组织起各级名称以 "_" 相连，根组织的长名称即其名称
     */
    private String longName(DynamicObject org) {
        DynamicObject parent = org.getDynamicObject("parent");
        return parent == null ? org.getString("name") : longName(parent) + "_" + org.getString("name");
    }

    private void succeed(OrgParam param, DynamicObject org) {
        param.setName(org.getString("name"));
        param.setNumber(org.getString("number"));
        param.setSuccess(true);
    }

    private void fail(OrgParam param, String msg) {
        param.setSuccess(false);
        param.setMsg(msg);
    }
}
