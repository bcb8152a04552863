// 苍穹（Cosmic）平台替身：代替平台的日志工厂。
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getName());
    }
}
