package com.melnonia.aiacn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.utils.SPUtils;
import com.melnonia.aiacn.download.DownloadManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.AppServer;

/**
 * Starts the server stand-in once per run, points the app at it, and resets the app's
 * process-wide singletons after each test (Robolectric keeps static fields between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static AppServer server;
    protected AIAApplication app;

    @Before
    public void pointAtServer() {
        if (server == null) {
            server = AppServer.start(0);
        }
        app = AIAApplication.getInstance();
        SPUtils.getInstance().put("server_url", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void resetSingletons() throws Exception {
        // A download still reports for a moment after its row shows its end; it must be done
        // before the singletons are reset, or it writes into the next test.
        Field pool = DownloadManager2.class.getDeclaredField("executorService");
        pool.setAccessible(true);
        ThreadPoolExecutor downloads = (ThreadPoolExecutor) pool.get(DownloadManager2.getInstance());
        waitFor("the downloads' end", () -> downloads.getActiveCount() == 0 && downloads.getQueue().isEmpty());
        for (String[] holder : new String[][]{
                {"com.melnonia.aiacn.dao.LocalDataDao", "instance"},
                {"com.melnonia.aiacn.utils.CallVolumeManager", "instance"},
                {"com.melnonia.aiacn.utils.CacheUtils", "instance"}}) {
            Field field = Class.forName(holder[0]).getDeclaredField(holder[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Runs the main looper until the condition holds (server replies and downloads arrive on
     * other threads), failing after ten seconds.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The activity the given one started last, for following a tap to its screen.
     */
    protected static Intent nextStarted(Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity();
    }
}
