/*
 * Checks that LoggerImpl's filter passes a warning and drops a debug line when its second type is
 * Warning. It also checks that passed lines reach Android's log under the given tag prefixed with
 * Hive/.
 */
package com.galvivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvivo.logger.LoggerImpl;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @Test
    public void filterPassesAndDrops() {
        Logger.INSTANCE.setLogEnable(true);
        // The first type is Verbose and the second Warning; the last assertion reads the second
        // one back as the service log.
        LoggerImpl.INSTANCE.setLogFilter(new com.galvivo.Logger.LogFilter(
                com.galvivo.Logger.LogType.Verbose, com.galvivo.Logger.LogType.Warning));
        LoggerImpl.INSTANCE.w("T", "passes");
        LoggerImpl.INSTANCE.d("T", "dropped");
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("Hive/T");
        assertEquals(1, lines.size());
        // Uses startsWith because the logged message may carry more text after the one given.
        assertTrue(lines.get(0).msg.startsWith("passes"));
        assertEquals(com.galvivo.Logger.LogType.Warning, LoggerImpl.INSTANCE.getLogFilter().getServiceLog());
    }
}
