package com.velnovel.android.da.client.common.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.ServiceWiringLifecycle;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.ServiceConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part for the start and the tests: opens a screen the way the system does (its task
 * listed for getRunningTasks, created and resumed), follows the screens it starts until one
 * starts none, and reads what the user sees.
 */
public final class ScreenFlow {

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    static {
        // The remote-config server is not served unless a run names one
        if (System.getProperty("da.server.remoteConfigUrl") == null) {
            System.setProperty("da.server.remoteConfigUrl", "http://127.0.0.1:9/");
        }
    }

    /** The app as the launcher starts it. */
    public Activity launch() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), LauncherActivity.class));
        return follow(open(intent));
    }

    /** The screen the intent names, started as the app starts it; follows the screens it starts. */
    public Activity start(Intent intent) {
        return follow(open(intent));
    }

    /** Follows the screens the activity starts; returns the one the user stays on. */
    public Activity follow(Activity activity) {
        while (true) {
            settle(activity);
            final Intent next = shadowOf(activity).getNextStartedActivity();
            if ((next == null) || (next.getComponent() == null)) {
                return activity;
            }
            // As the system does: the screen pauses, the next one comes up, then the first stops
            final ActivityController<? extends Activity> last = opened.get(opened.size() - 1);
            last.pause();
            activity = open(next);
            last.stop();
            if (last.get().isFinishing()) {
                last.destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) {
        final Class<? extends Activity> screen;
        try {
            screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        final ActivityController<? extends Activity> controller = task(screen, intent);
        opened.add(controller);
        return controller.get();
    }

    /** Opens the screen as the only one of its task (listed for getRunningTasks), created and resumed. */
    private static <T extends Activity> ActivityController<T> task(Class<T> screen, Intent intent) {
        final ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), screen);
        task.numActivities = 1;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
    }

    /** Opens the screen as the only one of its task and runs it until it is connected to the engine. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        final T activity = task(screen, (intent == null) ? new Intent() : intent).get();
        settle(activity);
        return activity;
    }

    /** Opens the usage screen as open does and waits until its data came in. */
    public static <T extends UsageViewBaseActivity> T openLoaded(Class<T> screen, Intent intent) {
        final T activity = open(screen, intent);
        ServiceWiringLifecycle.await(() -> !activity.isLoading());
        return activity;
    }

    /** Runs the screen until it is connected to the engine, goes, or starts another. */
    public static void settle(Activity activity) {
        ServiceWiringLifecycle.await(() -> activity.isFinishing() || (shadowOf(activity).peekNextStartedActivity() != null)
                || !(activity instanceof DataManagerServiceActivity) || ((DataManagerServiceActivity) activity).isEngineConnected());
        idle();
    }

    /** Runs what is due on the main thread, delayed work and animations included. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    /** Taps the view (a disabled one takes no taps) and lets what it starts run. */
    public static void tap(View view) {
        if (view.isEnabled()) {
            view.performClick();
        }
        idle();
    }

    public static <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** The dialog of that type the screen shows, or null. */
    public static DialogFragment dialog(Activity activity, String dialogType) {
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(dialogType);
    }

    /** The texts the user sees once the screen's data came in (they stay the same for half a second). */
    public static List<String> settledTexts(Activity activity) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 10000L;
        List<String> texts = visibleTexts(activity);
        long unchangedSince = System.currentTimeMillis();
        while ((System.currentTimeMillis() - unchangedSince < 500L) && (System.currentTimeMillis() < deadline)) {
            Thread.sleep(50L);
            shadowOf(Looper.getMainLooper()).idle();
            final List<String> now = visibleTexts(activity);
            if (!now.equals(texts)) {
                texts = now;
                unchangedSince = System.currentTimeMillis();
            }
        }
        return texts;
    }

    /** The texts the user sees: the screen's, then those of its dialogs. */
    public static List<String> visibleTexts(Activity activity) {
        final List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if ((fragment instanceof DialogFragment) && (((DialogFragment) fragment).getDialog() != null)) {
                collect(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if ((view instanceof TextView) && (((TextView) view).getText().toString().trim().length() > 0)) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen (and a dialog over it) into a PNG; needs @GraphicsMode(NATIVE). */
    public static File screenshot(Activity activity, File file) throws IOException {
        final View root = activity.getWindow().getDecorView().getRootView();
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if ((fragment instanceof DialogFragment) && (((DialogFragment) fragment).getDialog() != null)) {
                final View dialog = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
                canvas.save();
                canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
                dialog.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The engine's ISyncService, bound the way the app binds it. */
    public static ISyncService engine() {
        final Intent intent = new Intent(ISyncService.class.getName());
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.addCategory(ServiceConstants.CATEGORY_SYNCHRONOUS);
        final IBinder[] bound = new IBinder[1];
        RuntimeEnvironment.getApplication().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return ISyncService.Stub.asInterface(bound[0]);
    }

    /** Destroys the screens opened. */
    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            final ActivityController<? extends Activity> controller = opened.get(i);
            if (i == opened.size() - 1) {
                controller.pause().stop();
            }
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        opened.clear();
        idle();
    }
}
