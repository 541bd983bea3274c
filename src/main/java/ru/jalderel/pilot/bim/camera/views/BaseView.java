/*
 * A View base class that builds a white, anti-aliased, black-shadowed text paint and loads three
 * colors for its subclasses. After the first global layout it stores the measured width and height
 * and calls onMeasured once. Until that callback runs, width and height are 0.
 */
package ru.jalderel.pilot.bim.camera.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import ru.jalderel.pilot.bim.camera.R;
import ru.jalderel.pilot.bim.camera.tools.ViewHelper;

public class BaseView extends View {

    protected Typeface typeface;
    protected float width;
    protected float height;

    /**
     * Field initializers run before the constructor body, so this value is already set when the
     * constructor calls setTextSize on the paint.
     */
    protected float textSize = ViewHelper.dpToPixels(this, 16);
    protected final Paint textPaint = new Paint();

    protected int whiteColor;
    protected int redColor;
    protected int widgetBackgroundColor;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Shadowed white text paint
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setShadowLayer(1f, 1f, 1f, getResources().getColor(R.color.black));

        whiteColor = getResources().getColor(R.color.white);
        redColor = getResources().getColor(R.color.red);
        widgetBackgroundColor = getResources().getColor(R.color.widget_background);

        setOnMeasureCallback();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        // The typeface is also applied to textPaint, so later measureText and drawText calls use
        // it.
        this.textPaint.setTypeface(typeface);
    }

    private void setOnMeasureCallback() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before reading sizes, so it fires only once. Later
                // layouts with a new size do not update width or height.
                removeOnGlobalLayoutListener(this);

                width = getMeasuredWidth();
                height = getMeasuredHeight();

                onMeasured();
            }
        });
    }

    /**
     * This hook does nothing by default. Subclasses override it to react once width and height
     * hold measured values.
     */
    protected void onMeasured() {

    }

    private void removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
