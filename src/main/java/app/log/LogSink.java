/*
 * Contract for a log destination: it reports its minimum level and accepts tagged, timestamped
 * messages.
 */
package app.log;

public interface LogSink {
    enum LogLevel {
        DEBUG,
        INFO,
        WARN,
        ERROR,
        NONE,
    }

    LogSink.LogLevel getLevel();

    void log(LogLevel level, String tag, String message, long timestamp);
}
