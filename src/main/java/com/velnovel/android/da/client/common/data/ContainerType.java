package com.velnovel.android.da.client.common.data;

/**
 * The plan set-up steps and containers the onboarding screens show.
 */
public enum ContainerType {
    Container,
    NoPlan,
    PickMobilePlan,
    Limit,
    Recurrence,
    AlreadyUsed,
    CreateShared
}
