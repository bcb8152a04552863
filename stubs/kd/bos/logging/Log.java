// 苍穹（Cosmic）平台替身：代替平台的日志，写到标准错误。
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void warn(String message, Throwable throwable) {
        System.err.println("WARN " + name + " - " + message);
        throwable.printStackTrace();
    }

    public void warn(Throwable throwable) {
        warn(String.valueOf(throwable.getMessage()), throwable);
    }
}
