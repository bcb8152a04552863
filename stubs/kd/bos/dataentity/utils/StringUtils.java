// 苍穹（Cosmic）平台替身：代替平台的字符串工具（kd.bos.dataentity.utils），交给 commons-lang3 完成。
package kd.bos.dataentity.utils;

public class StringUtils {

    public static String substringAfterLast(String str, String separator) {
        return org.apache.commons.lang3.StringUtils.substringAfterLast(str, separator);
    }

    public static boolean isBlank(String str) {
        return org.apache.commons.lang3.StringUtils.isBlank(str);
    }
}
