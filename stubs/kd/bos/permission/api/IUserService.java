// 苍穹（Cosmic）平台替身：代替平台的人员服务接口，ServiceFactory 给出它的本地实现 UserServiceImpl。
package kd.bos.permission.api;

import java.util.List;

import kd.bos.permission.model.UserParam;

public interface IUserService {

    /**
     * id 为 0 的新增，其余修改
     */
    void addOrUpdate(List<UserParam> params);
}
