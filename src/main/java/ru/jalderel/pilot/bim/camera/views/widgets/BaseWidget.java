/*
 * Shared base for the round sensor widgets: it supplies dp-based size constants, a set of coloured
 * paints, a radius taken from the measured width, a filled background circle and a helper that
 * prints a degree value. Subclasses call super.onDraw first so the background lies under their
 * marks, and they centre their shapes on (radius, radius).
 */
package ru.jalderel.pilot.bim.camera.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import ru.jalderel.pilot.bim.camera.R;
import ru.jalderel.pilot.bim.camera.tools.ViewHelper;
import ru.jalderel.pilot.bim.camera.views.BaseView;

public class BaseWidget extends BaseView {
    /**
     * Field initialisers run after the BaseView constructor returns, so these sizes are not yet
     * set while that constructor runs.
     */
    protected final float LINE_WIDTH = ViewHelper.dpToPixels(this, 1.5f);
    protected final float OFFSET = ViewHelper.dpToPixels(this, 4);
    protected final float BASE_ELEMENT_SIZE = ViewHelper.dpToPixels(this, 5);

    /**
     * Left at the default fill style, so the background circle is drawn solid.
     */
    private final Paint backgroundPaint;
    protected final Paint whiteFillPaint;
    protected final Paint redFillPaint;
    protected final Paint whiteStrokePaint;
    protected final Paint greenStrokePaint;
    protected final Paint redStrokePaint;

    protected float radius;

    public BaseWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.widget_background));
        backgroundPaint.setAntiAlias(true);

        whiteFillPaint = new Paint();
        whiteFillPaint.setColor(getResources().getColor(R.color.white));
        whiteFillPaint.setStrokeWidth(LINE_WIDTH);
        whiteFillPaint.setAntiAlias(true);

        redFillPaint = new Paint();
        redFillPaint.setColor(getResources().getColor(R.color.red));
        redFillPaint.setStrokeWidth(LINE_WIDTH);
        redFillPaint.setAntiAlias(true);

        whiteStrokePaint = new Paint();
        whiteStrokePaint.setColor(getResources().getColor(R.color.white));
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setStrokeWidth(LINE_WIDTH);
        whiteStrokePaint.setAntiAlias(true);

        greenStrokePaint = new Paint();
        greenStrokePaint.setColor(getResources().getColor(R.color.green));
        greenStrokePaint.setStyle(Paint.Style.STROKE);
        greenStrokePaint.setStrokeWidth(LINE_WIDTH);
        greenStrokePaint.setAntiAlias(true);

        redStrokePaint = new Paint();
        redStrokePaint.setColor(getResources().getColor(R.color.red));
        redStrokePaint.setStyle(Paint.Style.STROKE);
        redStrokePaint.setStrokeWidth(LINE_WIDTH);
        redStrokePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The disc is centred at (radius, radius) with a radius of half the width, so it only fits
        // when the view is at least as tall as it is wide.
        canvas.drawCircle(radius, radius, radius, backgroundPaint);
    }

    @Override
    protected void onMeasured() {
        super.onMeasured();

        // radius stays 0 until this runs, so a draw before measuring collapses every shape to the
        // origin.
        radius = width / 2.0f;
    }
    
    protected void drawDegreesText(Canvas canvas, int degreesInt) {
        float degreesTextWidth = textPaint.measureText(String.valueOf(degreesInt));
        // The text is centred using the width of the bare number and is drawn with its baseline
        // OFFSET above the view's top edge, outside the dial.
        canvas.drawText(String.format(getContext().getString(R.string.widget_degrees_string_format), degreesInt),
                radius - degreesTextWidth / 2, -OFFSET, textPaint);
    }
}
