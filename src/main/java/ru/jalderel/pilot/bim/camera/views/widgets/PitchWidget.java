/*
 * Shows device pitch as a level: a cross sits at the centre and a circle moves up or down from it.
 * Both turn green when the whole-degree pitch is zero and white otherwise, and the absolute degree
 * value is printed alongside.
 */
package ru.jalderel.pilot.bim.camera.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class PitchWidget extends BaseWidget {
    private double pitch;

    public PitchWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPitch(final double pitch) {
        this.pitch = pitch;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Casting truncates toward zero, so any pitch between −1° and 1° counts as level.
        final int degrees = (int) Math.toDegrees(pitch);
        
        final Paint mainElementPaint = (degrees == 0) ? greenStrokePaint : whiteStrokePaint;
        
        // Drawing + symbol
        canvas.drawLine(radius, radius - BASE_ELEMENT_SIZE, radius, radius + BASE_ELEMENT_SIZE,
                mainElementPaint);
        canvas.drawLine(radius - BASE_ELEMENT_SIZE, radius, radius + BASE_ELEMENT_SIZE, radius,
                mainElementPaint);
        
        // Drawing dot of level
        final float baseCircleSize = BASE_ELEMENT_SIZE * 2;
        final float displacementRange = radius - baseCircleSize - LINE_WIDTH / 2;
        final float positionOffset = (displacementRange / 90) * degrees;
        canvas.drawCircle(radius, radius - positionOffset, baseCircleSize, mainElementPaint);

        drawDegreesText(canvas, Math.abs(degrees));
    }
}
