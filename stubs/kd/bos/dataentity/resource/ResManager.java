// 苍穹（Cosmic）平台替身：代替平台的多语言资源管理，本地只有中文原文，按原文返回。
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * resourceId and systemType are ignored here; the platform uses them to find the text's
     * translation.
     */
    public static String loadKDString(String text, String resourceId, String systemType) {
        return text;
    }
}
