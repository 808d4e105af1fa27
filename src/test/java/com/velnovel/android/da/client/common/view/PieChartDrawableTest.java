package com.velnovel.android.da.client.common.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The ring draws one arc per value, each its share of the circle, in the value's colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PieChartDrawableTest {

    /** The pixel on the ring's centre line at that angle (0 = three o'clock, clockwise). */
    private static int ringAt(Bitmap bitmap, double degrees) {
        final double radians = Math.toRadians(degrees);
        return bitmap.getPixel((int) Math.round(100 + 80 * Math.cos(radians)), (int) Math.round(100 + 80 * Math.sin(radians)));
    }

    @Test
    public void slicesTakeTheirShareFromTwelveOClockAndRotateToSixOClock() {
        final PieChartDrawable pie = new PieChartDrawable();
        pie.setStrokeWidth(40f);
        pie.setColors(Arrays.asList(Color.RED, Color.BLUE));
        pie.setValues(Arrays.asList(1d, 3d));
        pie.startAngle = -90f;
        pie.setBounds(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(bitmap));
        assertEquals(Color.RED, ringAt(bitmap, -80));
        assertEquals(Color.RED, ringAt(bitmap, -10));
        assertEquals(Color.BLUE, ringAt(bitmap, 10));
        assertEquals(Color.BLUE, ringAt(bitmap, 180));
        assertEquals(Color.BLUE, ringAt(bitmap, 260));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(100, 100));

        // The apps screen turns a slice's middle to six o'clock
        pie.setRotationAngle((float) pie.getSliceAngle(0));
        bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(bitmap));
        assertEquals(Color.RED, ringAt(bitmap, 90));
        assertEquals(Color.BLUE, ringAt(bitmap, -90));
    }
}
