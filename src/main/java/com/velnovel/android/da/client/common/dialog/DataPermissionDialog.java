/*
 * Builds a prompt that sends the user to the system usage access settings, and picks its pages
 * from the remote config: one intro page, an intro page followed by an instructions page, or a
 * single combined page. The pages sit in a ViewFlipper and change only when the intro's permission
 * button calls showNext. When a screenshot page is used, attachFocusReveal waits for that page's
 * first real layout. It then lays a dimmed FocusRevealView over the screenshot, animates a clear
 * circle onto the reveal switch and checks the switch. The focusView, revealSwitch and handler
 * fields are shared by those listeners, and onDismiss drops any pending handler callback.
 */
package com.velnovel.android.da.client.common.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.velnovel.android.da.client.common.date.DisplayUtils;
import com.velnovel.android.da.client.common.date.RemoteConfigLoader;
import com.velnovel.android.da.common.util.Logger;
import com.velnovel.android.da.common.sdk.entities.RemoteConfig;
import com.velnovel.android.daq.R;

public final class DataPermissionDialog extends DialogFragmentBase {

    /**
     * Taken from the hosting activity in onCreate, which runs before onCreateDialog, so the page
     * inflation there can rely on it.
     */
    private LayoutInflater inflater;
    /**
     * Shared by every control that should open usage access settings, and each click through it
     * ends by dismissing the dialog.
     */
    private View.OnClickListener onSetupClickListener;
    /**
     * Fetched at the start of every onCreateDialog; only its popup version and its
     * skip-second-popup flag are read.
     */
    private RemoteConfig remoteConfig;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getActivity().getLayoutInflater();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Assigned to the inherited dialog field rather than a local because the click listeners
        // below dismiss the dialog through that field.
        dialog = super.onCreateDialog(savedInstanceState);
        remoteConfig = RemoteConfigLoader.getRemoteConfig();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_data_permission_root);
        // The window width fills the screen, and the height wraps whichever page is showing.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final ViewFlipper pop = (ViewFlipper) dialog.findViewById(R.id.view_flipper);
        // With auto start off the flipper never cycles on its own, so the only page change is the
        // showNext call on the intro's permission button.
        pop.setAutoStart(false);
        pop.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right));
        pop.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left));

        onSetupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Redirect to app permission settings activity
                Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // resolveActivity returns null when nothing handles the action, so the explicit
                // Settings component is tried next; if that is missing too, startActivity throws
                // and the catch logs it.
                if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                    // Fall back to the settings activity by class name when the action can't be resolved
                    intent = new Intent().setClassName("com.android.settings",
                            "com.android.settings.Settings$UsageAccessSettingsActivity");
                }
                try {
                    startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    Logger.error("DataPermissionDialog", "Can't start app usage settings activity: ", e);
                }

                // Dismissal happens whether or not the settings screen opened, so a failed launch
                // still closes the prompt.
                dialog.dismiss();
            }
        };

        // Version 1 gives the intro-based flow, optionally followed by instructions; any other
        // version gives the single combined page.
        if (remoteConfig.getUsagePermissionPopupVersion() == 1) {

            // With the skip flag set only the intro page is added, so there is no screenshot or
            // reveal animation, and the permission button goes straight to settings.
            if (remoteConfig.getAppUsageAccessSkipSecondPopup()) {
                final View firstPageView = inflater.inflate(R.layout.dialog_data_permission_intro, pop, false);
                final View permissionButton = firstPageView.findViewById(R.id.btn_permission);
                final Button declineButton = (Button) firstPageView.findViewById(R.id.btn_decline);

                permissionButton.setOnClickListener(onSetupClickListener);
                declineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dialog.dismiss();
                    }
                });
                pop.addView(firstPageView);
            } else {
                final View firstPageView = inflater.inflate(R.layout.dialog_data_permission_intro, pop, false);
                final View secondPageView = inflater.inflate(R.layout.dialog_data_permission_instructions, pop, false);
                final View permissionButton = firstPageView.findViewById(R.id.btn_permission);
                final Button declineButton = (Button) firstPageView.findViewById(R.id.btn_decline);
                final Button gotItButton = (Button) secondPageView.findViewById(R.id.btn_gotit);
                final ViewGroup imageContainer = (ViewGroup) secondPageView.findViewById(R.id.screenshot_container);

                // In this flow the permission button does not open settings: it advances to the
                // instructions page and drives the reveal, and settings open from gotIt or the
                // screenshot.
                permissionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        pop.showNext();

                        // The page gets its size only once shown, so the overlay may not exist yet.
                        if (focusView == null) {
                            // Whichever layout listener first sees a measured size creates the
                            // overlay, and the focusView null check stops a second one; this
                            // listener, registered with true, also runs the animation.
                            attachFocusReveal(imageContainer, true);
                            return;
                        }

                        // Start focus reveal animation

                        focusView.setAlpha(0f);

                        // Timeline: the overlay fades in from 1000 ms to 1300 ms, the circle grows
                        // from 1500 ms to 2100 ms, and the switch is checked about 100 ms later,
                        // near 2200 ms after the click.
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(focusView, "alpha", 0f, 1f);
                        animator1.setInterpolator(new DecelerateInterpolator());
                        animator1.setStartDelay(1000);
                        animator1.setDuration(300);

                        // The update listener copies each animated value into radius and
                        // invalidates, so onDraw repaints the hole every frame; the 0.8 overshoot
                        // lets the radius pass 160 px briefly before it settles at 160.
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(focusView, "focusRadius", 0, 160);
                        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                focusView.radius = (float) animation.getAnimatedValue();
                                focusView.invalidate();
                            }
                        });
                        // Anti-aliasing is off while the circle grows and is turned on at the end,
                        // with one more invalidate so the final circle is drawn with smooth edges.
                        animator2.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                focusView.setAntiAliased(false);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                focusView.setAntiAliased(true);
                                focusView.invalidate();
                            }
                        });
                        animator2.setStartDelay(200);
                        animator2.setDuration(600);
                        animator2.setInterpolator(new OvershootInterpolator(0.8f));

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playSequentially(animator1, animator2);
                        animatorSet.start();

                        // Enable the switch after the animation completes
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        revealSwitch.setChecked(true);
                                    }
                                }, 100);
                            }
                        });
                    }
                });
                declineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dialog.dismiss();
                    }
                });
                gotItButton.setOnClickListener(onSetupClickListener);
                imageContainer.setOnClickListener(onSetupClickListener);
                pop.addView(firstPageView);
                pop.addView(secondPageView);

                // Registered while the instructions page is hidden and without animation, so this
                // only builds the overlay once the page gets a size; the permission click starts
                // the animation.
                attachFocusReveal(imageContainer, false);
            }
        } else {
            // On the combined page, both the permission button and the screenshot open settings,
            // and the reveal animates on the first layout because this visible page is the only
            // one.
            final View combinedPageView = inflater.inflate(R.layout.dialog_data_permission_combined, pop, false);
            final View permissionButton = combinedPageView.findViewById(R.id.btn_permission);
            final ViewGroup imageContainer = (ViewGroup) combinedPageView.findViewById(R.id.screenshot_container);

            permissionButton.setOnClickListener(onSetupClickListener);
            imageContainer.setOnClickListener(onSetupClickListener);
            pop.addView(combinedPageView);

            attachFocusReveal(imageContainer, true);
        }

        return dialog;
    }

    /**
     * Overlay on the screenshot container; it is null until a layout pass with a non-zero size
     * creates it, and it is never replaced after that.
     */
    FocusRevealView focusView;
    /**
     * Looked up again on every attachFocusReveal call, and checked 100 ms after the reveal
     * animation ends.
     */
    SwitchCompat revealSwitch;

    /**
     * Runs the delayed switch check; onDismiss clears its queue.
     */
    Handler handler = new Handler();

    /**
     * The container must hold the reveal_focus_point switch, because the circle center is computed
     * from that switch's measured size.
     */
    private void attachFocusReveal(final ViewGroup imageContainer, final boolean initAnimation) {
        revealSwitch = (SwitchCompat) imageContainer.findViewById(R.id.reveal_focus_point);

        imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {

                // A hidden page has no size yet; wait for a layout pass where it is shown.
                if (imageContainer.getMeasuredWidth() == 0 || imageContainer.getMeasuredHeight() == 0) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself after the first measured pass, so each call
                    // builds and animates at most once; JELLY_BEAN added the correctly spelled
                    // remover, and older versions need the deprecated one.
                    imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Create FocusRevealView but only if it hasn't been created yet
                if (focusView == null && getActivity() != null) {
                    float xOffset = getResources().getDimensionPixelSize(R.dimen.usage_access_dialog_icon_offset);
                    float yOffset = DisplayUtils.dpToPx(getResources(), 12);
                    int width = imageContainer.getMeasuredWidth();
                    int height = imageContainer.getMeasuredHeight();
                    // The center sits on the switch, measured in from the bottom-right corner. For
                    // a 600x400 container, an xOffset of 40, a yOffset of 24 px and a 100x60
                    // switch, the center is (600 - (40 + 50), 400 - (24 + 30)) = (510, 346). The
                    // halving uses integer division.
                    focusView = new FocusRevealView(getActivity(), width, height, new PointF(width - (xOffset + (revealSwitch.getMeasuredWidth() / 2)), height - (yOffset + (revealSwitch.getMeasuredHeight() / 2))));
                    // The overlay matches the container's measured size, and its bitmap keeps that
                    // size even if the container changes later.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    params.addRule(RelativeLayout.ALIGN_TOP);
                    focusView.setLayoutParams(params);
                    imageContainer.addView(focusView);
                }

                // Only the combined page and the registration made after the permission click pass
                // true; the first registration for the instructions page only builds the overlay.
                if (initAnimation) {
                    // Start focus reveal animation

                    focusView.setAlpha(0f);

                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(focusView, "alpha", 0f, 1f);
                    animator1.setInterpolator(new DecelerateInterpolator());
                    animator1.setStartDelay(1000);
                    animator1.setDuration(300);

                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(focusView, "focusRadius", 0, 160);
                    animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            focusView.radius = (float) animation.getAnimatedValue();
                            focusView.invalidate();
                        }
                    });
                    animator2.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            focusView.setAntiAliased(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            focusView.setAntiAliased(true);
                            focusView.invalidate();
                        }
                    });
                    animator2.setStartDelay(200);
                    animator2.setDuration(600);
                    animator2.setInterpolator(new OvershootInterpolator(0.8f));

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playSequentially(animator1, animator2);
                    animatorSet.start();

                    // Enable the switch after the animation completes
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    revealSwitch.setChecked(true);
                                }
                            }, 100);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Drops the pending switch check so that it cannot run after the dialog has gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Non-static inner view that dims its whole area and cuts a transparent circle of the current
     * radius out of the dim at center.
     */
    final class FocusRevealView extends View {

        Canvas canvas;
        /**
         * Offscreen layer that receives the dim and the hole before being copied to the screen, so
         * DST_OUT clears only this layer and the screenshot beneath stays visible.
         */
        Bitmap bitmap;
        Paint paint;
        PointF center;
        float radius;

        public FocusRevealView(final Context context, final int width, final int height, final PointF center) {
            super(context);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            this.center = center;
            paint = new Paint();
            paint.setAntiAlias(false);
            // DST_OUT removes destination pixels wherever the circle is drawn, and the paint's
            // default opaque color makes the cut fully transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            radius = 0;
        }

        public void setAntiAliased(final boolean value) {
            paint.setAntiAlias(value);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            // Each frame starts from an empty layer, fills it with 0x33000000 (black at alpha
            // 51/255, about 20%) and then cuts the circle, so at radius 0 the whole area stays
            // dimmed.
            bitmap.eraseColor(Color.TRANSPARENT);
            this.canvas.drawColor(0x33000000);
            this.canvas.drawCircle(center.x, center.y, radius, paint);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
