// 苍穹（Cosmic）平台替身：代替平台的微服务工厂，按接口给出 stubs 中的本地实现。
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.org.api.IOrgService;
import kd.bos.org.api.OrgServiceImpl;
import kd.bos.permission.api.IUserService;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.api.PermissionServiceImpl;
import kd.bos.permission.api.UserServiceImpl;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(IOrgService.class, new OrgServiceImpl());
        SERVICES.put(IUserService.class, new UserServiceImpl());
        SERVICES.put(PermissionService.class, new PermissionServiceImpl());
    }

    public static <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(SERVICES.get(serviceClass));
    }
}
