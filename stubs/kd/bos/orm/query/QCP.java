// 苍穹（Cosmic）平台替身：代替平台的过滤比较符，只含本项目用到的两种。
package kd.bos.orm.query;

public class QCP {

    public static final String equals = "=";

    public static final String in = "in";
}
