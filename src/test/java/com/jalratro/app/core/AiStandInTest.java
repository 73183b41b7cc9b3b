package com.jalratro.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.jalratro.app.FreshApp;
import com.jalratro.app.model.TaskKind;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiStandInTest {
    private static final String MSG = "后天上午10点妈妈带孩子去市医院打疫苗，记得带医保卡";

    @After
    public void clearUrl() {
        System.clearProperty("jalratro.ai.url");
    }

    @Test
    public void refineAndRecognizeThroughStandInAndFailSoftlyWhenDown() throws Exception {
        Application app = FreshApp.start();
        HttpServer s = (HttpServer) Class.forName("AiStandIn").getMethod("start", int.class).invoke(null, 0);
        System.setProperty("jalratro.ai.url", "http://127.0.0.1:" + s.getAddress().getPort() + "/api/paas/v4/chat/completions");
        File img = new File(app.getCacheDir(), "shot.jpg");
        Files.copy(new File("src/test/resources/ocr_sample.jpg").toPath(), img.toPath());
        Uri uri = Uri.fromFile(img);

        Extractor.Draft d = refine();
        assertEquals("妈妈带孩子去市医院打疫苗", d.getTitle());
        assertEquals(TaskKind.MEDICAL, d.getKind());
        assertEquals(LocalDate.now().plusDays(2).atTime(LocalTime.of(10, 0)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), d.getDueAt());
        assertEquals("市医院", d.getPlace());
        assertEquals("医保卡", d.getBring());
        assertEquals(Store.INSTANCE.getMembers().get(1).getId(), d.getAssignee());
        assertEquals(25, d.getTravelMin());
        assertTrue(recognize(app, uri).contains("接孩子"));

        s.stop(0);
        assertNull(refine());
        assertEquals("", recognize(app, uri));
    }

    private static Extractor.Draft refine() throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        Ai.INSTANCE.refineText(MSG, Store.INSTANCE.getMembers(), 25, d -> { out.set(d == null ? "null" : d); return Unit.INSTANCE; });
        Object r = await(out);
        return r instanceof Extractor.Draft ? (Extractor.Draft) r : null;
    }

    private static String recognize(Application app, Uri uri) throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        Ai.INSTANCE.recognizeImage(app, uri, text -> { out.set(text); return Unit.INSTANCE; });
        return (String) await(out);
    }

    private static Object await(AtomicReference<Object> out) throws InterruptedException {
        for (int i = 0; i < 200 && out.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue("no callback in 20 s", out.get() != null);
        return out.get();
    }
}
