package com.velnovel.android.da.common.util;

/**
 * Where the app was installed from, as told by the package manager's installer package.
 */
public enum InstallSource {
    PLAY_STORE,
    SIDE_LOADED,
    OTHER_STORE
}
