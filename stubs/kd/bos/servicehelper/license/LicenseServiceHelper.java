// 苍穹（Cosmic）平台替身：代替平台的许可服务，只回答租户类型（设置 base.pubTenantType，未设置时为 null），不做任何许可校验。
package kd.bos.servicehelper.license;

public class LicenseServiceHelper {

    public static String getPubTenantType() {
        return System.getProperty("base.pubTenantType");
    }
}
