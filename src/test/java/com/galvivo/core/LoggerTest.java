package com.galvivo.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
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
        Logger.LogFilter filter = new Logger.LogFilter();
        filter.setServiceLog(Logger.LogType.Warning);
        Logger.INSTANCE.setLogFilter(filter);
        Logger.INSTANCE.w("T", "passes");
        Logger.INSTANCE.d("T", "dropped");
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Hive/T")) lines.add(item.msg);
        assertEquals(List.of("passes"), lines);
    }
}
