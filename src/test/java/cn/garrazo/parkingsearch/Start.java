/*
 * Runs the app inside Robolectric as a launch would: the splash activity is built and waited on
 * until it finishes, then the activity it started is built from the recorded intent. The visible
 * non-empty texts of both screens are printed, and the second screen's decor view is rendered to a
 * PNG. Native graphics mode makes the drawn bitmap hold real pixels.
 */
package cn.garrazo.parkingsearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.garrazo.parkingsearch.ui.activity.FirstScreenActivity;

/**
 * The start (README): the stub server, then the app as Android starts it — App and the launcher
 * activity — followed to the screen the splash opens; prints that screen's texts and saves a
 * screenshot to target/screen.png. Left out of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // The base class's @Before has already started the server; this call only reads its port.
        System.out.println("stub server: " + server().getPort());
        final Activity splash = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        print(splash);
        // The main looper is idled between checks, so the splash's delayed posts run and it can
        // finish.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        // The splash's startActivity is only recorded by the shadow application, so the next
        // screen is built here by hand from that intent, extras included.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // The sleep gives background threads time to work, then a single looper idle (the
        // condition is always true) delivers their posted results before the texts are read.
        Thread.sleep(1000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        print(screen);
        View root = screen.getWindow().getDecorView();
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        // The decor view has no real window, so it is measured exactly to the display size and
        // laid out before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolved against the working directory; FileOutputStream throws if
        // target does not exist.
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView());
    }

    private static void texts(View view) {
        // A hidden or gone view skips its whole subtree, so text inside hidden containers is not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
