package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import br.com.prineno.mobcheck.database.MainDBHelper;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The Android host's part under Robolectric: what the system would do for the app. AsyncTasks run
 * as soon as they are executed, the main looper is drained, each service the app starts is run as
 * Android runs an IntentService, and each activity the app starts is created and shown.
 */
public final class Host {

    private Host() {
    }

    /**
     * Call once per test (Robolectric resets the executor after each). Each test is a fresh
     * process: the app's statics that Robolectric keeps from one test to the next start over.
     */
    public static void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EndpointConnection.IS_HML = false;
        try {
            Field singleton = MainDBHelper.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper and every started service, until nothing is left. */
    public static void drain() {
        Application app = app();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service == null) {
                return;
            }
            runService(service);
        }
    }

    /** Lets the given time pass on the main looper (delayed posts run), then drains. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        drain();
    }

    @SuppressWarnings("unchecked")
    public static void runService(Intent intent) {
        try {
            Class<? extends IntentService> type =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the manifest names as launcher, as the launcher does. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ComponentName launcher = app().getPackageManager().resolveActivity(main, 0).getComponentInfo()
                .getComponentName();
        return start(main.setComponent(launcher));
    }

    /** Creates and shows the activity an intent names; drains what its start set off. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            drain();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows the next activity the app started, or returns null when it started none. */
    public static Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Saves what the activity's window shows as a PNG. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
