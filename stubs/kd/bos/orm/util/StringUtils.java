// 苍穹（Cosmic）平台替身：代替平台的字符串工具（kd.bos.orm.util），交给 commons-lang3 完成。
package kd.bos.orm.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return org.apache.commons.lang3.StringUtils.isEmpty(str);
    }
}
