/*
 * Base for log sinks that filters each message by level and tag, then routes it to one of four
 * abstract per-level output methods. log calls isLoggable first, so the formatMessage hook runs
 * only for messages that pass. The minimum level and tag set are fixed at construction.
 */
package app.log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseLogger implements LogSink {

    private final Set tags;

    private final LogSink.LogLevel minLevel;

    public BaseLogger(LogSink.LogLevel level, List tags) {

        // A null list leaves tags null, which turns tag filtering off. Otherwise the list is
        // copied into a set, so later changes to the caller's list have no effect and duplicate
        // tags collapse.
        this.tags = tags != null ? new HashSet(tags) : null;

        minLevel = level;
    }

    @Override
    public LogSink.LogLevel getLevel()
    {
        return minLevel;
    }

    @Override
    public void log(LogSink.LogLevel level, String tag, String str, long timestamp) {
        if (isLoggable(level, tag)) {

            String formatted = formatMessage(level, tag, str, timestamp);

            // A NONE message that passes isLoggable falls to the default branch and throws. For
            // example, with minimum level DEBUG, log(NONE, ...) throws.
            switch (level)
            {
                case ERROR:
                    error(tag, formatted);
                    break;

                case WARN:
                    warn(tag, formatted);
                    break;

                case INFO:
                    info(tag, formatted);
                    break;

                case DEBUG:
                    debug(tag, formatted);
                    break;

                default:
                    throw new RuntimeException("Should not reach here!");
            }
        }
    }

    /**
     * The level check always applies, and the tag set narrows only DEBUG messages. Example with
     * minimum DEBUG and tags {"net"}: DEBUG tagged "ui" is dropped, DEBUG tagged "net" passes, and
     * WARN tagged "ui" passes.
     */
    protected boolean isLoggable(LogSink.LogLevel level, String tag) {
        return level.ordinal() >= minLevel.ordinal() && (
                tags == null ||
                        level.ordinal() > LogLevel.DEBUG.ordinal() ||
                        tags.contains(tag));
    }

    protected abstract void debug(String tag, String str);

    protected abstract void error(String tag, String str);

    protected abstract void info(String tag, String str);

    protected abstract String formatMessage(LogSink.LogLevel level, String tag, String str, long timestamp);

    protected abstract void warn(String tag, String str);
}
