/*
 * BaseLogger that writes through the matching android.util.Log call for each level. Its
 * formatMessage returns the message unchanged, so level and timestamp never reach the output,
 * while level and tag filtering still happen in BaseLogger.log.
 */
package app.log;

import android.util.Log;

import java.util.List;

public class LogcatLogger extends BaseLogger {

    public LogcatLogger(LogSink.LogLevel level, List tags)
    {
        super(level, tags);
    }

    @Override
    protected String formatMessage(LogSink.LogLevel level, String tag, String message, long timestamp) {
        return message;
    }

    @Override
    protected void debug(String tag, String str)
    {
        Log.d(tag, str);
    }

    @Override
    protected void error(String tag, String str)
    {
        Log.e(tag, str);
    }

    @Override
    protected void info(String tag, String str)
    {
        Log.i(tag, str);
    }

    @Override
    protected void warn(String tag, String str)
    {
        Log.w(tag, str);
    }
}
