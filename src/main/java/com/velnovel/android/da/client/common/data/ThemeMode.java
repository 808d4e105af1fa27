/*
 * Names the two display themes, light or dark.
 */
package com.velnovel.android.da.client.common.data;

public enum ThemeMode
{
    Light,
    Dark
}
