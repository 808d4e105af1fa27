package com.velnovel.android.da.client.common.data;

/**
 * What a usage screen last asked the engine for. Screens compare the current one with the last
 * to tell whether usage must be fetched again, so each kind defines value equality.
 */
public abstract class DataSource {
    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();
}
