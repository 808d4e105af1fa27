/*
 * Click handler that opens the data allocation screen from onboarding and passes the Mobile plan
 * mode as an intent extra.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

final class MobileClickListener implements View.OnClickListener {
    final OnBoardingActivity onBoardingActivity;

    MobileClickListener(OnBoardingActivity onBoardingActivity2) {
        onBoardingActivity = onBoardingActivity2;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(onBoardingActivity.context, DataAllocationActivity.class);
        // The cast makes putExtra pick its Parcelable overload, so the enum constant travels as a
        // Parcelable under ARG_PLAN_MODE_TYPE.
        intent.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) PlanModeTypeEnum.Mobile);
        onBoardingActivity.startActivity(intent);
    }
}
