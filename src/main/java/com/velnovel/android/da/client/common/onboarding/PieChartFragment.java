/*
 * Shows usage statistics as a ring-shaped pie chart with a paged legend, keeping the pie's
 * rotation and the legend page in step. updateUsage builds legend segments and chart values from
 * the stats, reading them from last to first and folding everything past the sixth slot into one
 * "Other" slice. It shows the total either as a data size or as hours, minutes and seconds.
 * Dragging the ring rotates it and pages the legend to the slice under the pointer; releasing
 * snaps the pie to that slice's middle; paging the legend rotates the pie to the selected slice.
 * The shared dragging flag keeps page changes and the category toggle from disturbing an active
 * drag.
 */
package com.velnovel.android.da.client.common.onboarding;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.adapter.PieLegendPagerAdapter;
import com.velnovel.android.da.client.common.data.ChartSegment;
import com.velnovel.android.da.client.common.interfaces.CategoryHolder;
import com.velnovel.android.da.client.common.interfaces.IUsageStat;
import com.velnovel.android.da.client.common.view.InfiniteViewPager;
import com.velnovel.android.da.client.common.view.PieChartDrawable;
import com.velnovel.android.da.client.common.view.PieChartDrawable.PieSlice;
import com.velnovel.android.da.common.util.DataFormatter;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.daq.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/*
 * Handles pie charts in a reusable way.
 */
@SuppressLint("NewApi")
public final class PieChartFragment extends BaseFragment2 implements Animator.AnimatorListener, ViewPager.OnPageChangeListener {
    /*
     * Provides a simple geometry structure to hold pie geometry information
     */
    static final class PieGeometry {
        // Dimensional values
        public float width = 0;
        public float height = 0;
        /**
         * Only width, height, radius and centre are ever assigned; the paddings stay 0. The radius
         * is therefore half the smaller side: a 400x300 drawing area gives radius 150, centred at
         * (200, 150).
         */
        public float radius = 0;

        // Positional Values
        public float centerX = 0;
        public float centerY = 0;

        // Padding values
        public float paddingTop = 0;
        public float paddingEnd = 0;
        public float paddingBottom = 0;

        private PieGeometry() {
        }
    }

    public LayoutInflater inflater;

    public InfiniteViewPager viewPager;

    private LinearLayout viewPagerContainer;

    // Pie Charts
    ImageView pieView;
    public PieChartDrawable pieDrawable;
    /**
     * Six shades of the theme's pie colour, from full brightness down to half. Their count also
     * caps the number of slices and legend segments, and the last shade holds all leftovers.
     */
    public List<Integer> pieColors;
    /**
     * Single colour used when there is no usage to chart.
     */
    public List<Integer> disabledColors;

    // Legend Components
    private ViewGroup toggleButton;
    public PieLegendPagerAdapter adapter;

    /**
     * The running view-rotation animator on API 11 and above. animateRotation sets it and
     * onAnimationEnd clears it.
     */
    private ObjectAnimator rotationAnimator;
    /**
     * Accumulated pie rotation in degrees. It can leave the 0 to 360 range while animating and is
     * normalised when an animation ends, or on every change before API 11.
     */
    public double rotationDegrees;

    public View root;
    public FrameLayout rootLayout;
    public TextView timeLabel;
    public TextView dataLabel;

    public ViewGroup usageTimeLayout;
    public TextView hoursText;
    public TextView hoursUnitText;;

    public TextView minutesText;
    public TextView minutesUnitText;

    public TextView secondsText;
    public TextView secondsUnitText;

    public ViewGroup usageDataLayout;
    public TextView usageText;
    public TextView usageUnitText;

    /**
     * Supplies and changes the current usage category. It must be set before the toggle or
     * updateUsage runs, since neither checks it for null.
     */
    public CategoryHolder categoryController;

    static final boolean PRE_HONEYCOMB = Build.VERSION.SDK_INT < 11;

    /**
     * Pointer angle at the drag's reference point, measured clockwise from 12 o'clock.
     */
    double dragStartAngle = 0;
    boolean dragging = false;

    /**
     * Legend segments keyed by slot index. onPageSelected reads them back using the pager's
     * current item.
     */
    private Map<Integer, ChartSegment> segments;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retrieve resources
        Resources resources = getResources();

        // Pie chart styles
        pieColors = new ArrayList<Integer>();
        // Each further shade multiplies the base colour's HSV value; for example, 0.5 halves the
        // brightness and keeps hue and saturation.
        int baseColor = this.resolveThemeAttribute(R.attr.pie_chart_background_color);
        pieColors.add(baseColor);
        pieColors.add(scaleBrightness(baseColor, .9f));
        pieColors.add(scaleBrightness(baseColor, .8f));
        pieColors.add(scaleBrightness(baseColor, .7f));
        pieColors.add(scaleBrightness(baseColor, .6f));
        pieColors.add(scaleBrightness(baseColor, .5f));

        disabledColors = new ArrayList<Integer>();
        disabledColors.add(this.resolveThemeAttribute(R.attr.color_disabled));

        // Kept so updateUsage can build a new legend adapter from it.
        this.inflater = inflater;
        root = inflater.inflate(R.layout.pie, container, false);

        viewPager = (InfiniteViewPager) root.findViewById(R.id.view_pager);
        viewPagerContainer = (LinearLayout) root.findViewById(R.id.viewpager_container);
        rootLayout = (FrameLayout) root.findViewById(R.id.frame_layout_root);

        // Pie chart views
        pieView = (ImageView) root.findViewById(R.id.pie);

        // Mixed Metric Layout
        toggleButton = (ViewGroup) root.findViewById(R.id.toggle_button);
        dataLabel = (TextView) root.findViewById(R.id.data_label);
        timeLabel = (TextView) root.findViewById(R.id.time_label);

        usageTimeLayout = (ViewGroup) root.findViewById(R.id.usageTime);
        hoursText = (TextView) root.findViewById(R.id.hours);
        hoursUnitText = (TextView) root.findViewById(R.id.hoursUnit);
        minutesText = (TextView) root.findViewById(R.id.minutes);
        minutesUnitText = (TextView) root.findViewById(R.id.minutesUnit);
        secondsText = (TextView) root.findViewById(R.id.seconds);
        secondsUnitText = (TextView) root.findViewById(R.id.secondsUnit);

        usageDataLayout = (ViewGroup) root.findViewById(R.id.usageData);
        usageText = (TextView) root.findViewById(R.id.usage);
        usageUnitText = (TextView) root.findViewById(R.id.usageUnit);

        // Prepare pie drawable
        pieDrawable = new PieChartDrawable();
        float horizontalPadding = resources.getDimensionPixelSize(R.dimen.pie_chart_default_horizontal_padding);
        float verticalPadding = resources.getDimensionPixelSize(R.dimen.pie_chart_default_vertical_padding);
        pieDrawable.setPadding(horizontalPadding, verticalPadding);
        pieDrawable.setStrokeWidth((float) resources.getDimensionPixelSize(R.dimen.app_pie_chart_stroke_width));
        pieDrawable.setBackgroundColor(this.resolveThemeAttribute(R.attr.activity_background));
        pieView.setImageDrawable(pieDrawable);

        // Setup view pager
        viewPager.setOffscreenPageLimit(5);

        // Toggle between the data and time categories when clicked
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while dragging. Otherwise any running rotation stops and the category
                // flips: Data goes to FaceTime, and every other category goes to Data.
                if (!dragging) {
                    UsageCategoryEnum category = categoryController.getCategory();

                    cancelRotationAnimation();
                    if (category != UsageCategoryEnum.Data) {
                        categoryController.setCategory(UsageCategoryEnum.Data);
                    }
                    else {
                        categoryController.setCategory(UsageCategoryEnum.FaceTime);
                    }
                }
            }
        });

        // Listen for page change events on the view pager
        viewPager.setOnPageChangeListener(this);

        pieView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent e)
            {
                // Measured on every event. The drag angles below use this view-based centre, while
                // the hit test uses the drawable's pie rectangle.
                PieGeometry geometry = measurePieGeometry();

                // Responds to pie events
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        boolean wasPoint = false;

                        PieChartDrawable pie = pieDrawable;
                        RectF pieRect = pie.getPieRect(pie.copyBounds().width(), pie.copyBounds().height());

                        // Measure event coords in relation to pie
                        float eventX = e.getX();
                        float eventY = e.getY();
                        float centerX = pieRect.centerX();
                        float centerY = pieRect.centerY();

                        // Calc pie radii
                        float pieRadius = (pieRect.width() * 0.5f) + (pie.getStrokeWidth() * 0.5f);
                        float pieInnerRadius = pieRadius - pie.getStrokeWidth();
                        float sqrPieRadius = pieRadius * pieRadius;
                        float sqrPieInnerRadius = pieInnerRadius * pieInnerRadius;

                        // Hit test only if the pie is defined and visible (has a radius).
                        if (sqrPieRadius != 0) {
                            // Hit test against the pie
                            float xDistance = eventX - centerX;
                            float yDistance = eventY - centerY;
                            float sqrDistance = (xDistance * xDistance) + (yDistance * yDistance);

                            // Squared distances avoid a square root. With radii 110 and 90, a
                            // touch 100 px from the centre hits the ring; one 50 px away falls in
                            // the hole and starts no drag.
                            if (sqrDistance <= sqrPieRadius && sqrDistance > sqrPieInnerRadius) {
                                wasPoint = true;
                            }
                        }

                        if (wasPoint == true) {
                            cancelRotationAnimation();

                            dragging = true;
                            // atan2 of the horizontal offset and the upward offset gives the angle
                            // clockwise from 12 o'clock: a point straight above the centre is 0°,
                            // and one straight to its right is 90°.
                            dragStartAngle = Math.toDegrees(Math.atan2(e.getX() - geometry.centerX,
                                    geometry.centerY - e.getY()));
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (dragging) {
                            double angle = Math.toDegrees(Math.atan2(e.getX() - geometry.centerX,
                                    geometry.centerY - e.getY()));
                            // Normalised into [0, 360), so a small backward drag of -10° becomes a
                            // 350° turn, which gives the same visual position.
                            double rotation = normalizeDegrees(angle - dragStartAngle);

                            // Before API 11 the drawable is rotated, not the view. The reference
                            // angle therefore advances on each move, so rotation is only the
                            // increment since the previous event.
                            if (PRE_HONEYCOMB) {
                                dragStartAngle = angle;
                            }

                            // Zero duration applies the turn straight away instead of easing it
                            // over time.
                            PieChartFragment.this.animateRotation(rotation, 0l);

                            // Find the best target slice
                            int bestMatch = -1;
                            double sweep = 0;
                            // The pointer's position on the pie is 90° minus the current rotation,
                            // and the match is the first slice whose cumulative sweep reaches it.
                            // With sweeps 180, 120, 60 and rotation 200, the position is 250: past
                            // 180 but within 300, so slice 1 wins. If no slice reaches it the last
                            // slice is taken, and with no slices the result stays -1.
                            double size = normalizeDegrees(90 - rotationDegrees);

                            // Iterate through each slice to test if it contains
                            // the angle
                            for (PieSlice slice : pieDrawable.getSlices()) {
                                sweep += pieDrawable.getSweep(slice);
                                bestMatch++;

                                if (size <= sweep) {
                                    break;
                                }
                            }

                            // Attempt to move if the target is different from
                            // the current selection
                            if (bestMatch != viewPager.getCurrentItem()) {
                                final int target = bestMatch;
                                // Steps one page per posted run and reposts while the gap seen
                                // before the step was more than one. From page 0 to target 3 it
                                // runs three times, moving to 1, 2, then 3.
                                viewPager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int current = viewPager.getCurrentItem();
                                        if (target > current) {
                                            viewPager.moveNext();
                                        }
                                        else if (target < current) {
                                            viewPager.movePrevious();
                                        }

                                        if (Math.abs(target - current) > 1) {
                                            viewPager.post(this);
                                        }
                                    }
                                });
                            }
                        }

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        if (dragging) {
                            dragging = false;

                            // Finds the turn that puts the same pointer position on the middle of
                            // the pager's current slice. With rotation 0 the position is 90; for
                            // slice 1 of sweeps 180 and 120 the middle is 240, so the pie turns by
                            // -150 and the position becomes 240.
                            double rotation = normalizeDegrees(90 - rotationDegrees);
                            double additionalRotation = 0;

                            // Sum the sweeps up to the middle of the current slice
                            PieChartDrawable pie = pieDrawable;
                            int targetIndex = viewPager.getCurrentItem();
                            int currentIndex = 0;
                            for (PieSlice slice : pie.getSlices()) {
                                if (targetIndex == currentIndex) {
                                    additionalRotation += pie.getSweep(slice) / 2;
                                    break;
                                }

                                additionalRotation += pie.getSweep(slice);
                                currentIndex++;
                            }

                            animateToAngle(rotation - additionalRotation);
                        }
                        break;
                    }
                }

                // Always consumes the event, so the rest of the gesture keeps arriving here after
                // ACTION_DOWN even when the touch missed the ring.
                return true;
            }
        });

        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Forwards touches anywhere on the container strip to the pager, so swipes beside
                // the visible page also scroll the legend.
                return viewPager.dispatchTouchEvent(event);
            }
        });

        // Hidden until updateUsage has data to show.
        root.setVisibility(View.INVISIBLE);

        return root;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Determine what should happen to the pie, if anything
        int currentIndex = viewPager.getCurrentItem();
        ChartSegment segment = segments.get(currentIndex);
        // Only pages that have a segment rotate the pie. A drag in progress keeps its own rotation
        // instead of being overridden by the animation.
        if (segment != null) {
            double rotationTarget = pieDrawable.getSliceAngle(segment.index);

            // Only rotate the pie when the user is not dragging it
            if (!dragging) {
                animateToAngle(rotationTarget);
            }
        }
    }

    public final void updateUsage(final List<IUsageStat> data, long totalUsage) {
        List<Double> chartData = new ArrayList<Double>();
        rootLayout.setVisibility(View.VISIBLE);

        // A fresh adapter for each update; populateSegments fills it, and setCurrentItem(0) below
        // resets the page.
        adapter = new PieLegendPagerAdapter(this.inflater);

        viewPager.setAdapter(adapter);

        this.populateSegments(data, (double) totalUsage);

        UsageCategoryEnum category = this.categoryController.getCategory();
        if (category == UsageCategoryEnum.Data) {
            DataFormatter formatter = DataFormatter.fromBytes(totalUsage);
            String usageStr = DataFormatter.format(this.getActivity(), totalUsage, formatter, false);

            usageText.setText(usageStr);
            usageUnitText.setText(formatter.getUnit(this.getActivity()));

            usageTimeLayout.setVisibility(View.GONE);
            usageDataLayout.setVisibility(View.VISIBLE);
            dataLabel.setVisibility(View.VISIBLE);
            timeLabel.setVisibility(View.INVISIBLE);
        }
        else {
            // totalUsage is read as seconds here. 3725 gives 1 h 2 min 5 s and shows only hours
            // and minutes; 125 shows 2 min 5 s; 0 shows just 0 seconds.
            final long hours = totalUsage / 3600;
            final long minutes = totalUsage % 3600 / 60;
            final long seconds = totalUsage % 60;

            if (hours > 0) {
                hoursText.setText(Long.toString(hours));
                hoursText.setVisibility(View.VISIBLE);
                hoursUnitText.setVisibility(View.VISIBLE);
            }
            else {
                hoursText.setVisibility(View.GONE);
                hoursUnitText.setVisibility(View.GONE);
            }

            // If there are hours then we will need to show the min text even
            // if there are no minutes.
            if (minutes > 0 || hoursText.getVisibility() != View.GONE) {
                minutesText.setText(Long.toString(minutes));
                minutesText.setVisibility(View.VISIBLE);
                minutesUnitText.setVisibility(View.VISIBLE);
            }
            else {
                minutesText.setVisibility(View.GONE);
                minutesUnitText.setVisibility(View.GONE);
            }

            // Seconds appear only when there are no whole hours.
            if (hours == 0) {
                secondsText.setText(Long.toString(seconds));
                secondsText.setVisibility(View.VISIBLE);
                secondsUnitText.setVisibility(View.VISIBLE);
            }
            else {
                secondsText.setVisibility(View.GONE);
                secondsUnitText.setVisibility(View.GONE);
            }

            usageTimeLayout.setVisibility(View.VISIBLE);
            usageDataLayout.setVisibility(View.GONE);
            dataLabel.setVisibility(View.INVISIBLE);
            timeLabel.setVisibility(View.VISIBLE);
        }

        // Build the chart values from the usage, in reverse order
        for (int i = data.size() - 1; i >= 0; i--) {
            IUsageStat usage = data.get(i);
            // Stats past the last color fold into one slice, matching the legend's "Other" page
            int slot = Math.min(data.size() - 1 - i, pieColors.size() - 1);
            // With eight stats, the last one goes to slot 0, the next to slot 1, and so on. The
            // first three all add into slot 5, giving six values that line up with the six legend
            // segments.
            if (slot < chartData.size()) {
                chartData.set(slot, chartData.get(slot) + usage.getUsage());
            }
            else {
                chartData.add(usage.getUsage());
            }
        }

        // With no stats, the pie draws a single slice of value 1 in the disabled colour, so a full
        // ring is still shown.
        if (chartData.isEmpty()) {
            pieDrawable.setColors(disabledColors);
            pieDrawable.setAccentColor(Color.WHITE);

            // Add placeholder data when there is no usage
            chartData.add(1d);
        }
        else {
            pieDrawable.setColors(pieColors);
            pieDrawable.setAccentColor(this.resolveThemeAttribute(R.attr.color_correct));
        }

        pieDrawable.setValues(chartData);

        // Set the chart rotation to default and animate back to the current
        // pager page
        rotationDegrees = 0;
        animateToAngle(pieDrawable.getSliceAngle(0));

        viewPager.setCurrentItem(0);
        root.setVisibility(View.VISIBLE);
    }

    private void populateSegments(List<IUsageStat> data, double sum) {
        // Walks the stats from last to first, the same order used for the chart values, so segment
        // index k describes chart value k.
        ListIterator<IUsageStat> it = data.listIterator(data.size());
        int index;
        int targetIndex = 0;
        int startIndex = pieColors.size() - 1;

        // Build segments
        segments = new LinkedHashMap<Integer, ChartSegment>();
        while (it.hasPrevious()) {
            IUsageStat usage = it.previous();
            index = targetIndex;
            targetIndex++;

            // We will combine all accumulated segments after the start index
            // into a single segment
            index = Math.min(index, startIndex);

            ChartSegment segment = segments.get(index);

            // There is no segment at the current index yet.
            if (segment == null) {
                // Create the new segment
                segment = new ChartSegment();
                segment.index = index;
                segment.color = this.resolveThemeAttribute(R.attr.color_text_default);

                // Set the label
                if (index == pieColors.size() - 1) {
                    segment.label = getResources().getString(R.string.AppDisplayNames_Other);
                }
                else {
                    segment.label = usage.getApp().getDisplayName();
                }

                // Share of the total as a percentage; for example, 30 out of 120 gives 25.0.
                segment.percent = (usage.getUsage() / sum) * 100d;
                segment.category = this.categoryController.getCategory();
                segment.usage = usage.getUsage();

                segments.put(index, segment);
            }
            else {

                // Sum previous segment with this one's values
                segment.percent = segment.percent + ((usage.getUsage() / sum) * 100d);
                segment.usage += usage.getUsage();
            }

        }

        // Determine the padding states
        View paddingLeft = root.findViewById(R.id.pager_pad_left);
        View paddingRight = root.findViewById(R.id.pager_pad_right);

        // With no stats, a single NoUsage segment at 0 percent is shown and the pager's side pads
        // are hidden.
        if (segments.isEmpty()) {
            Resources resources = getResources();

            ChartSegment segment = new ChartSegment();
            segment.index = 0;
            segment.color = this.resolveThemeAttribute(R.attr.color_text_default);
            segment.label = resources.getString(R.string.NoUsage);
            segment.category = this.categoryController.getCategory();
            segment.percent = 0d;

            segments.put(0, segment);

            paddingLeft.setVisibility(View.GONE);
            paddingRight.setVisibility(View.GONE);
        }
        else {
            paddingLeft.setVisibility(View.VISIBLE);
            paddingRight.setVisibility(View.VISIBLE);
        }

        // LinkedHashMap keeps insertion order, which here is ascending index, so the adapter's
        // series order matches the slot order.
        adapter.setSeries(new ArrayList<ChartSegment>(segments.values()));

        // Let the adapter know the data has changed
        adapter.notifyDataSetChanged();
    }

    // Measures the pie view's current drawing area
    private PieGeometry measurePieGeometry() {
        Rect rect = new Rect();
        pieView.getDrawingRect(rect);
        int width = rect.width();
        int height = rect.height();

        PieGeometry geometry = new PieGeometry();
        geometry.width = width;
        geometry.height = height;
        geometry.radius = Math.min(geometry.width - geometry.paddingEnd,
                geometry.height - geometry.paddingBottom - geometry.paddingTop - geometry.paddingEnd) / 2.0f;
        geometry.centerX = geometry.width * 0.5f;
        geometry.centerY = geometry.height * 0.5f;

        return geometry;
    }

    private void animateRotation(double rotation, final long duration) {
        PieChartDrawable pie = pieDrawable;

        // Handle initial drag
        if (pie.wasDragging != dragging || dragging == false) {
            pie.previousBaseRotation = pie.baseRotation;
            pie.wasDragging = dragging;
        }

        // Conditionally apply the rotation
        if (rotation != 0) {
            rotationDegrees += rotation;

            // Before API 11 the angle goes to the drawable and is normalised at once. Later
            // versions animate the view's rotation property to the accumulated angle, cancelling
            // any running turn first so animators never overlap.
            if (PRE_HONEYCOMB) {
                // Apply the rotation
                rotationDegrees = normalizeDegrees(rotationDegrees);
                pie.setRotationAngle((float) rotationDegrees);

                pieView.invalidateDrawable(pie);
            }
            else {
                cancelRotationAnimation();

                rotationAnimator = ObjectAnimator.ofFloat(pieView, "rotation", (float) rotationDegrees);
                rotationAnimator.setDuration(duration);
                rotationAnimator.addListener(this);
                rotationAnimator.start();
            }
        }
    }

    /**
     * Cancels only an animator that has started; onAnimationCancel then detaches this fragment as
     * its listener.
     */
    final void cancelRotationAnimation() {
        if (rotationAnimator != null && rotationAnimator.isStarted()) {
            rotationAnimator.cancel();
        }
    }

    private void animateToAngle(double angle) {
        // A one-second turn by the given delta, not to an absolute angle, since animateRotation
        // adds it to rotationDegrees.
        animateRotation(angle, 1000l);

        pieDrawable.restartAnimation();
    }

    /**
     * Java's % keeps the dividend's sign, so negative results are shifted up: -30 gives 330 and
     * 725 gives 5, keeping results within [0, 360).
     */
    private static double normalizeDegrees(double value) {
        value = value % 360.0;
        if (value < 0) {
            value += 360.0;
        }

        return value;
    }

    private static int scaleBrightness(int color, float value) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= value;

        return Color.HSVToColor(hsv);
    }

    @Override
    public final void onAnimationStart(Animator a) {

    }

    @Override
    public final void onAnimationEnd(Animator a) {
        a.removeAllListeners();

        // Only the current rotation animator is folded back. The accumulated angle is normalised
        // and applied to the view directly; for example, 370 becomes 10, which looks the same but
        // keeps the numbers small.
        if (a == rotationAnimator) {
            rotationDegrees = normalizeDegrees(rotationDegrees);
            pieView.setRotation((float) rotationDegrees);

            rotationAnimator = null;
        }
    }

    @Override
    public final void onAnimationCancel(Animator a) {
        // A cancelled animator is only detached. rotationDegrees already holds the target angle
        // and is left unnormalised.
        a.removeAllListeners();
    }

    @Override
    public final void onAnimationRepeat(Animator a) {
    }
}
