package com.velnovel.android.da;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

/**
 * Robolectric runner that does the host's part before every test: the real DataAssistantService
 * runs and answers the app's bind intents (see ServiceWiringLifecycle).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return ServiceWiringLifecycle.class;
    }
}
