/*
 * A floating action button that draws a background ring and, while its CountDownTimer runs, a
 * progress arc over that ring. During each run the arc grows from 0° to 360° and fades from opaque
 * to transparent white. startProgressIndication starts a run. While indicateProgress stays true,
 * onFinish chains a new run. stopProgressIndication only clears that flag, so the current run
 * completes before the arc disappears. The orientation chooses the arc's start angle, but a new
 * angle takes effect only when the next run starts. radius comes from the first global layout.
 */
package ru.jalderel.pilot.bim.camera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.jalderel.pilot.bim.camera.R;
import ru.jalderel.pilot.bim.camera.tools.DeviceOrientation;
import ru.jalderel.pilot.bim.camera.tools.ViewHelper;

public class ShutterButton extends FloatingActionButton {
    private static final int TIME_STEPS_COUNT = 250;
    private static final int TIME_STEP_MILLIS = 10;
    /**
     * One run takes 250 × 10 = 2500 ms.
     */
    private static final long TOTAL_TIME_MILLIS = TIME_STEPS_COUNT * TIME_STEP_MILLIS;

    /**
     * The angle is in drawArc degrees, where 0 is three o'clock and angles grow clockwise, so -90
     * is the top.
     */
    private float progressStartAngle = -90f;

    // Progress bar drawing options
    private final float BASE_ELEMENT_WIDTH = ViewHelper.dpToPixels(this, 5);

    private float radius;

    /**
     * This is a copy taken when each run starts, so an orientation change during a run does not
     * move the arc.
     */
    private float singleRunStartAngle;

    private boolean indicateProgress = false;
    private boolean isTimerRunning = false;
    /**
     * Holds the milliseconds elapsed in the current run, from 0 to TOTAL_TIME_MILLIS.
     */
    private long progress = 0;

    private final Paint progressPaint;
    private final Paint backgroundPaint;

    private final CountDownTimer timer;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnMeasureCallback();

        progressPaint = new Paint();
        progressPaint.setStrokeWidth(BASE_ELEMENT_WIDTH);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setStrokeWidth(BASE_ELEMENT_WIDTH);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(getResources().getColor(R.color.widget_background));
        backgroundPaint.setAntiAlias(true);

        timer = new CountDownTimer(TOTAL_TIME_MILLIS, TIME_STEP_MILLIS) {
            @Override
            public void onTick(long untilEnd) {
                // For example, untilEnd 1000 gives progress 1500, which onDraw turns into 216°.
                progress = TOTAL_TIME_MILLIS - untilEnd;
                invalidate();
            }

            @Override
            public void onFinish() {
                progress = TOTAL_TIME_MILLIS;
                // A new run starts from the current progressStartAngle. Otherwise the running flag
                // is cleared and the redraw hides the arc.
                if (indicateProgress) {
                    startTimer();
                } else {
                    isTimerRunning = false;
                    invalidate();
                }
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centered at radius + half the stroke width, so the ring covers the band
        // from radius to radius + BASE_ELEMENT_WIDTH.
        canvas.drawCircle(radius, radius, radius + BASE_ELEMENT_WIDTH / 2, backgroundPaint);
        if (isTimerRunning) {
            float degrees = (360f * progress) / TOTAL_TIME_MILLIS;

            // This value becomes the alpha. At 0° it is 255, at 180° it is 255 - 127 = 128, and at
            // 360° it is 0.
            int colorValue = 255 - (int) (255f * degrees / 360f);
            String color = Integer.toHexString(colorValue);
            // The hex is padded to two digits, so 10 becomes "0a" and the string stays in
            // #AARRGGBB form.
            color = color.length() == 1 ? "0" + color : color;

            progressPaint.setColor(Color.parseColor("#" + color + "FFFFFF"));
            // The oval matches the ring's band, so the arc sits on top of the background ring.
            canvas.drawArc(new RectF(-BASE_ELEMENT_WIDTH / 2, -BASE_ELEMENT_WIDTH / 2, radius * 2 + BASE_ELEMENT_WIDTH / 2, radius * 2 + BASE_ELEMENT_WIDTH / 2),
                    singleRunStartAngle, degrees, false, progressPaint);
        }
    }

    public void startProgressIndication() {
        // Repeated calls while indicating are ignored.
        if (indicateProgress) return;

        indicateProgress = true;
        // If a run is still going after a stop, it is kept rather than restarted, and its onFinish
        // chains the next run.
        if (!isTimerRunning) {
            startTimer();
        }
    }

    public void stopProgressIndication() {
        // The timer is not cancelled. The running run finishes, then onFinish stops the chain and
        // hides the arc.
        indicateProgress = false;
    }

    public void setOrientation(DeviceOrientation orientation) {
        if (orientation == DeviceOrientation.ORIENTATION_90) {
            progressStartAngle = -180f;
        } else if (orientation == DeviceOrientation.ORIENTATION_180) {
            progressStartAngle = 90f;
        } else if (orientation == DeviceOrientation.ORIENTATION_270) {
            progressStartAngle = 0f;
        } else {
            // ORIENTATION_0 and any other value start the arc at the top.
            progressStartAngle = -90f;
        }
    }

    private void startTimer() {
        singleRunStartAngle = progressStartAngle;
        timer.start();
        isTimerRunning = true;
    }

    private void setOnMeasureCallback() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                removeOnGlobalLayoutListener(this);
                // The radius is half the measured width and is set once, because the listener
                // removes itself first.
                radius = getMeasuredWidth() / 2f;
            }
        });
    }

    private void removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
