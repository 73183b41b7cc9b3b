/*
 * Checks NoticeLog's bounded history and its head shortening. After 61 adds only the newest 60
 * remain, newest first. A long multi-line text is reduced to a single-line head of HEAD characters
 * plus an ellipsis.
 */
package com.jalratro.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalratro.app.FreshApp;
import com.jalratro.app.core.NoticeLog.Entry;
import com.jalratro.app.core.NoticeLog.Verdict;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeLogTest {
    @Test
    public void keepsNewestSixtyAndCutsLongHeads() throws Exception {
        FreshApp.start();
        NoticeLog log = NoticeLog.INSTANCE;
        // Entries 1 to 61; 第1条 is dropped, so index 0 holds 第61条 and index 59 holds 第2条.
        for (int i = 1; i <= 61; i++) log.add("com.tencent.mm", "微信", "第" + i + "条", Verdict.ADDED, i);
        List<Entry> e = log.entries();
        assertEquals(60, e.size());
        assertEquals("第61条", e.get(0).getHead());
        assertEquals("第2条", e.get(59).getHead());

        // The blank line and leading spaces collapse into one space, as the startsWith check
        // shows; 200 filler characters push the text past HEAD.
        StringBuilder longText = new StringBuilder("通知\n\n  正文");
        for (int i = 0; i < 200; i++) longText.append('字');
        log.add("com.android.mms", "短信", longText.toString(), Verdict.LOW_SCORE, 1);
        Entry head = log.entries().get(0);
        assertEquals(NoticeLog.HEAD + 1, head.getHead().length());
        assertTrue(head.getHead(), head.getHead().startsWith("通知 正文字") && head.getHead().endsWith("…"));
        assertEquals(Verdict.LOW_SCORE, head.getVerdict());
        // A 62nd add still leaves 60 entries, so the cap holds across calls.
        assertEquals(60, log.entries().size());
    }
}
