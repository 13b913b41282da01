/*
 * Tests the logging classes under Robolectric: LogcatLogger output reaching the shadow log,
 * BaseLogger's level and tag filtering, and TaggedLogger's formatting, prefixes and stack traces.
 * RecordingLogger captures the exact string each sink method receives, so the tests compare whole
 * formatted lines.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    /** Keeps what reaches the sink, as "LEVEL tag message". */
    private static class RecordingLogger extends BaseLogger {
        /**
         * Every sink method stores only str, so the level and tag in each entry come from
         * formatMessage.
         */
        final List<String> lines = new ArrayList<String>();

        RecordingLogger(LogSink.LogLevel level, List tags) {
            super(level, tags);
        }

        @Override
        protected String formatMessage(LogSink.LogLevel level, String tag, String str, long timestamp) {
            // Gives "LEVEL tag message" and ignores the timestamp, e.g. "WARN t m".
            return level + " " + tag + " " + str;
        }

        @Override
        protected void debug(String tag, String str) {
            lines.add(str);
        }

        @Override
        protected void error(String tag, String str) {
            lines.add(str);
        }

        @Override
        protected void info(String tag, String str) {
            lines.add(str);
        }

        @Override
        protected void warn(String tag, String str) {
            lines.add(str);
        }
    }

    @Test
    public void taggedLinesReachLogcatAtTheirLevel() {
        ShadowLog.clear();
        // A tag with a prefix gives messages such as "net - connected"; the INFO minimum drops the
        // debug line, leaving two items.
        TaggedLogger log = new TaggedLogger(new LogcatLogger(LogSink.LogLevel.INFO, null), "Checkers", "net");
        log.info("connected");
        log.warn("slow");
        log.debug("hidden %d", 1);

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Checkers");
        assertEquals(2, items.size());
        assertEquals(Log.INFO, items.get(0).type);
        assertEquals("net - connected", items.get(0).msg);
        assertEquals(Log.WARN, items.get(1).type);
        assertEquals("net - slow", items.get(1).msg);
    }

    @Test
    public void levelsBelowTheMinimumAreDroppedAndNoneDropsAll() {
        RecordingLogger warn = new RecordingLogger(LogSink.LogLevel.WARN, null);
        // With a WARN minimum, DEBUG and INFO are dropped and WARN and ERROR pass.
        for (LogSink.LogLevel level : new LogSink.LogLevel[] { LogSink.LogLevel.DEBUG, LogSink.LogLevel.INFO, LogSink.LogLevel.WARN, LogSink.LogLevel.ERROR }) {
            warn.log(level, "t", "m", 0);
        }
        assertEquals(Arrays.asList("WARN t m", "ERROR t m"), warn.lines);

        // NONE drops every level, errors included, and turns debug off.
        RecordingLogger none = new RecordingLogger(LogSink.LogLevel.NONE, null);
        TaggedLogger log = new TaggedLogger(none, "t");
        log.error("e", new RuntimeException());
        log.warn("w");
        log.info("i");
        log.debug("d");
        assertTrue(none.lines.isEmpty());
        assertFalse(log.isDebugEnabled());
    }

    @Test
    public void theTagSetLimitsDebugOnly() {
        List<String> tags = new ArrayList<String>(Arrays.asList("board"));
        RecordingLogger logger = new RecordingLogger(LogSink.LogLevel.DEBUG, tags);
        // Adding "engine" after construction has no effect, as the expected lines show; debug for
        // it is still dropped, while INFO passes whatever the tags.
        tags.add("engine");
        logger.log(LogSink.LogLevel.DEBUG, "board", "a", 0);
        logger.log(LogSink.LogLevel.DEBUG, "engine", "b", 0);
        logger.log(LogSink.LogLevel.INFO, "engine", "c", 0);
        assertEquals(Arrays.asList("DEBUG board a", "INFO engine c"), logger.lines);
    }

    @Test
    public void formatsOnlyWithArgumentsAndPrefixes() {
        RecordingLogger logger = new RecordingLogger(LogSink.LogLevel.DEBUG, null);
        // With arguments the text is formatted, so "%%" becomes "%". Without arguments it passes
        // unchanged, and a prefix is joined with " - ".
        new TaggedLogger(logger, "t").debug("100%% sure %s", "now");
        new TaggedLogger(logger, "t").info("100% plain");
        new TaggedLogger(logger, "t", "ai").debug("depth %d", 8);
        assertEquals(Arrays.asList("DEBUG t 100% sure now", "INFO t 100% plain", "DEBUG t ai - depth 8"), logger.lines);
    }

    @Test
    public void errorsAndWarningsCarryTheStackTrace() {
        RecordingLogger logger = new RecordingLogger(LogSink.LogLevel.DEBUG, null);
        TaggedLogger log = new TaggedLogger(logger, "t");
        // error, warn and debug with a throwable each append a newline and the stack trace; a
        // plain warn appends nothing.
        log.error("save failed", new IllegalStateException("disk full"));
        log.warn("retry", new RuntimeException("timeout"));
        log.debug("detail", new RuntimeException("cause"));
        log.warn("plain");

        assertTrue(logger.lines.get(0).startsWith("ERROR t save failed\njava.lang.IllegalStateException: disk full\n\tat "));
        assertTrue(logger.lines.get(1).startsWith("WARN t retry\njava.lang.RuntimeException: timeout"));
        assertTrue(logger.lines.get(2).startsWith("DEBUG t detail\njava.lang.RuntimeException: cause"));
        assertEquals("WARN t plain", logger.lines.get(3));
    }
}
