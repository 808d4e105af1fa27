package com.velnovel.android.da.service.engine.monitor;

import android.content.Intent;

import com.velnovel.android.da.service.engine.MessageWorker;
import com.velnovel.android.da.service.engine.contracts.Engine;
import com.velnovel.android.da.service.engine.contracts.listener.ListenerRegistry;
import com.velnovel.android.da.service.engine.core.data.ListenerCollection;
import com.velnovel.android.da.service.engine.core.data.UsageListener;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the engine's monitors: a message worker that keeps listeners and takes the intents the
 * engine routes to it. An intent is queued on the engine's thread and message 1001 is posted; the
 * subclass handles 1001 on its own thread with handleIntent(getIntent()).
 */
public abstract class Monitor extends MessageWorker implements ListenerRegistry {

    /** The engine, set by start. */
    protected Engine engine;

    /** The registered listeners; callers lock on the collection while iterating. */
    protected final ListenerCollection<UsageListener> items = new ListenerCollection<UsageListener>();

    private final ConcurrentLinkedQueue<Intent> intents = new ConcurrentLinkedQueue<Intent>();

    private final IntentHandler intentHandler = new IntentHandler() {
        @Override
        public void handleIntent(Intent intent) {
            intents.add(intent);
            sendMessage(1001, null);
        }
    };

    @Override
    public void start(Engine engine) {
        this.engine = engine;
        super.start(engine);
    }

    @Override
    public void addListener(UsageListener listener) {
        items.addListener(listener);
    }

    @Override
    public void removeListener(UsageListener listener) {
        items.removeListener(listener);
    }

    @Override
    public IntentHandler getIntentHandler() {
        return intentHandler;
    }

    /**
     * The oldest intent not yet handled, or null.
     */
    protected Intent getIntent() {
        return intents.poll();
    }

    /**
     * Handles a routed intent on the monitor's thread.
     */
    public void handleIntent(Intent intent) {
    }
}
