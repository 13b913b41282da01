/*
 * Wraps a LogSink with a fixed tag and an optional prefix. Each call formats the message, appends
 * a stack trace when one is given, stamps it with the current wall-clock milliseconds and forwards
 * it at the matching level. Only debug checks the sink's level first, skipping formatting when
 * DEBUG is off; the other levels always forward and leave filtering to the sink.
 */
package app.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TaggedLogger {

    private final String prefix;

    private final String tag;

    private final LogSink delegate;

    public TaggedLogger(LogSink destination, String logTag) {
        this(destination, logTag, null);
    }

    public TaggedLogger(LogSink destination, String logTag, String prefix) {
        delegate = destination;
        tag = logTag;
        this.prefix = prefix;
    }

    private static String stackTraceToString(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private long timestamp()
    {
        return System.currentTimeMillis();
    }

    /**
     * String.format runs only when arguments are given, so a message containing '%' with no
     * arguments is passed through literally. With prefix "Net", formatMessage("up %d", 3) gives
     * "Net - up 3".
     */
    private String formatMessage(String format, Object... args) {
        if (args.length > 0) {
            format = String.format(format, args);
        }
        if (prefix == null) {
            return format;
        }
        return prefix + " - " + format;
    }

    public void debug(String message, Throwable t, Object... args) {
        // When the sink is above DEBUG, String.format and the stack trace rendering are skipped
        // entirely.
        if (isDebugEnabled()) {
            String logMessage = formatMessage(message, args);
            if (t != null) {
                logMessage += "\n" + stackTraceToString(t);
            }
            delegate.log(LogSink.LogLevel.DEBUG, tag, logMessage, timestamp());
        }
    }

    public void debug(String message, Object... args) {
        debug(message, null, args);
    }

    public void error(String message, Throwable t) {
        // Unlike warn and debug, this path does not check t, so t must be non-null or
        // printStackTrace fails inside stackTraceToString.
        String logMessage = formatMessage(message) + "\n" + stackTraceToString(t);
        delegate.log(LogSink.LogLevel.ERROR, tag, logMessage, timestamp());
    }

    public void info(String message) {
        delegate.log(LogSink.LogLevel.INFO, tag, formatMessage(message), timestamp());
    }

    public boolean isDebugEnabled() {
        // This is true only when the sink's level is DEBUG. Tag filtering, if the sink has any, is
        // not consulted here.
        return delegate.getLevel().ordinal() <= LogSink.LogLevel.DEBUG.ordinal();
    }

    public void warn(String message) {
        warn(message, null);
    }

    public void warn(String message, Throwable t) {
        String logMessage = formatMessage(message);
        if (t != null) {
            logMessage += "\n" + stackTraceToString(t);
        }
        delegate.log(LogSink.LogLevel.WARN, tag, logMessage, timestamp());
    }
}
