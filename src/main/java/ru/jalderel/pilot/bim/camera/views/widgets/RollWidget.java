/*
 * Shows device roll as a level bar: two short fixed marks sit at the left and right rim, and a
 * centre circle with two arms is rotated by the whole-degree roll. The marks and bar turn green at
 * zero roll and white otherwise, and the absolute degree value is printed.
 */
package ru.jalderel.pilot.bim.camera.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class RollWidget extends BaseWidget {
    private double roll;

    public RollWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the stored value in radians, not the truncated degrees that are drawn.
     */
    public double getRoll() {
        return roll;
    }

    public void setRoll(final double roll) {
        this.roll = roll;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final int degrees = (int) Math.toDegrees(roll);

        final Paint mainElementPaint = (degrees == 0) ? greenStrokePaint : whiteStrokePaint;

        // Drawing disconnected ends of level
        canvas.drawLine(0, radius, BASE_ELEMENT_SIZE, radius, mainElementPaint);
        canvas.drawLine(radius * 2 - BASE_ELEMENT_SIZE, radius, radius * 2, radius, mainElementPaint);

        // Drawing level
        canvas.save();
        // Positive angles turn clockwise; save and restore keep this rotation off the degree text
        // drawn afterwards.
        canvas.rotate(degrees, radius, radius);

        canvas.drawCircle(radius, radius,
                BASE_ELEMENT_SIZE, mainElementPaint);
        // The arms stop BASE_ELEMENT_SIZE short of the fixed marks, leaving a visible gap between
        // the bar and the marks at zero roll.
        canvas.drawLine(BASE_ELEMENT_SIZE * 2, radius, radius - BASE_ELEMENT_SIZE, radius,
                mainElementPaint);
        canvas.drawLine(radius + BASE_ELEMENT_SIZE, radius, radius * 2 - BASE_ELEMENT_SIZE * 2, radius,
                mainElementPaint);
        canvas.restore();

        drawDegreesText(canvas, Math.abs(degrees));
    }
}
