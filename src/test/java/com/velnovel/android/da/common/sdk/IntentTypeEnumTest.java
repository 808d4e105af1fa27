package com.velnovel.android.da.common.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The receivers route every broadcast by IntentTypeEnum.fromAction. */
public class IntentTypeEnumTest {

    @Test
    public void actionsMapToTheirTypeAndOthersToUnknown() {
        assertEquals(IntentTypeEnum.SystemTimeChanged, IntentTypeEnum.fromAction("android.intent.action.TIME_SET"));
        assertEquals(IntentTypeEnum.WidgetConfigRemoved, IntentTypeEnum.fromAction("com.velnovel.android.da.WIDGET_REMOVED"));
        assertEquals(IntentTypeEnum.Unknown, IntentTypeEnum.fromAction("android.intent.action.time_set"));
    }
}
