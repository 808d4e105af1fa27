package com.velnovel.android.da;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.ServiceConstants;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.MobileDataEngine;
import com.velnovel.android.da.service.engine.collector.StatsFactory;

import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * Loaded inside Robolectric's sandbox by AppTestRunner. Before each test it creates the real
 * DataAssistantService (its engine reads the traffic counters under counterRoot(), empty until a
 * test writes files there), registers the service's binders for exactly the intents
 * DataAssistantApplication binds with, and waits until the engine has started; after the test it
 * destroys the service.
 */
public class ServiceWiringLifecycle extends DefaultTestLifecycle {

    private static ServiceController<DataAssistantService> service;

    @Override
    public void beforeTest(Method method) {
        super.beforeTest(method);
        startService();
    }

    @Override
    public void afterTest(Method method) {
        stopService();
        super.afterTest(method);
    }

    /** The folder the engine reads the kernel's counter files under (its proc/ subfolder). */
    public static File counterRoot() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "counters");
    }

    /** Creates the service, wires its binders and waits for the engine to run. */
    public static void startService() {
        final Application app = RuntimeEnvironment.getApplication();
        StatsFactory.rootFolder = counterRoot();
        service = Robolectric.buildService(DataAssistantService.class).create();
        wire(app, ISyncService.class, ServiceConstants.CATEGORY_SYNCHRONOUS);
        wire(app, IAsyncService.class, ServiceConstants.CATEGORY_ASYNCHRONOUS);
        final MobileDataEngine engine = MobileDataEngine.getInstance();
        try {
            await(engine::isRunning);
        } catch (AssertionError e) {
            final AssertionError failure = new AssertionError("the engine did not start; its thread is at:");
            failure.setStackTrace(engine.engineHandler.getLooper().getThread().getStackTrace());
            throw failure;
        }
        // The rest of the start-up, after the engine reports running
        idle(engine.engineHandler.getLooper());
    }

    public static void stopService() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    private static void wire(Application app, Class<?> serviceInterface, String category) {
        final Intent intent = new Intent();
        intent.setAction(serviceInterface.getName());
        intent.setPackage(app.getPackageName());
        intent.addCategory(category);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, DataAssistantService.class), service.get().onBind(intent));
    }

    /** Runs what is queued on a worker's looper. */
    public static void idle(Looper looper) {
        shadowOf(looper).idle();
    }

    /** Runs the main looper until the condition holds (the workers run on their own threads). */
    public static void await(BooleanSupplier condition) {
        final long deadline = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
