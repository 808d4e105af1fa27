// Stand-in for the Zendesk support SDK's configuration singleton (the SDK is not served here).
// Nothing in the app initializes Zendesk, so it reports itself uninitialized.
package com.zendesk.sdk.network.impl;

public enum ZendeskConfig {
    INSTANCE;

    private boolean initialized;

    public boolean isInitialized() {
        return initialized;
    }
}
