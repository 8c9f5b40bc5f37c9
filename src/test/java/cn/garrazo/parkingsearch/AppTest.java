package cn.garrazo.parkingsearch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garrazo.parkingsearch.api.bean.CurrentUserInfo;
import stubserver.StubServer;

/**
 * Base of the app's tests: one stub server per test run (AddressEnum keeps the address of its
 * first load), a wait that lets the app's background threads work while the main looper is idled,
 * and the app's singletons cleared after each test, as a new process would have them (Robolectric
 * keeps its sandbox, and so the app's static fields, across tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static StubServer server;

    @Before
    public void startServer() {
        server();
    }

    @After
    public void clearSingletons() throws Exception {
        Field instance = App.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CurrentUserInfo.getInstance().uninit();
    }

    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("parking.server", "http://127.0.0.1:" + server.getPort() + "/?");
        }
        return server;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
