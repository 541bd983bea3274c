/*
 * Draws a compass dial for a heading given in radians: a red arc and a red north arrow with an N
 * label turn to show where north lies relative to the device, while a white outline arrow stays
 * fixed at the top to mark the device's own direction. setAzimuth stores the heading and requests
 * a redraw. onDraw lets BaseWidget paint the round background first, then rebuilds both arrow
 * paths on every pass from the inherited radius and size constants.
 */
package ru.jalderel.pilot.bim.camera.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import ru.jalderel.pilot.bim.camera.R;

public class AzimuthWidget extends BaseWidget {
    private final Path deviceDirectionArrowPath = new Path();
    private final Path northDirectionArrowPath;
    /**
     * Heading in radians; onDraw converts it to degrees for the arc, the label and the rotation.
     */
    private double azimuth;
    private final String northText;
    private final Paint redTextPaint;

    public AzimuthWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        deviceDirectionArrowPath.setFillType(Path.FillType.EVEN_ODD);

        northDirectionArrowPath = new Path();
        northDirectionArrowPath.setFillType(Path.FillType.EVEN_ODD);

        redTextPaint = new Paint();
        redTextPaint.setColor(getResources().getColor(R.color.red));
        redTextPaint.setAntiAlias(true);
        redTextPaint.setTextSize(textSize);

        northText = "N";
    }

    public void setAzimuth(final double azimuth) {
        this.azimuth = azimuth;
        invalidate();
    }

    @Override
    public void setTypeface(final Typeface tf) {
        super.setTypeface(tf);

        redTextPaint.setTypeface(tf);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final float degrees = (float) Math.toDegrees(azimuth);
        // A truncated value of 360 is labelled as 0, so 360.4° shows 0 rather than 360.
        final int degreesInt = ((int) degrees) == 360 ? 0 : (int) degrees;
        // With the π/2 added below, the arrow turns by 2π minus the azimuth: at 90° it turns 270°
        // clockwise, which is 90° counterclockwise, so north moves from the top to the left.
        final double rotationAngleRad = 2 * Math.PI - azimuth - Math.PI / 2;

        // Drawing arc
        final float offset = LINE_WIDTH / 2;
        final RectF arcRectF = new RectF(offset, offset, radius * 2 - offset, radius * 2 - offset);
        // Canvas angles run clockwise from three o'clock, so −90 starts at the top and the
        // negative sweep runs counterclockwise, ending where the north arrow points.
        canvas.drawArc(arcRectF, -90, -degrees, false, redStrokePaint);

        drawDegreesText(canvas, degreesInt);

        // Drawing redArrow
        northDirectionArrowPath.reset();
        // Triangle with its tip near the top of the dial, built pointing up and then rotated about
        // the centre.
        northDirectionArrowPath.moveTo(radius, BASE_ELEMENT_SIZE - offset);
        northDirectionArrowPath.lineTo(radius + BASE_ELEMENT_SIZE + offset, BASE_ELEMENT_SIZE + BASE_ELEMENT_SIZE * 2 + offset);
        northDirectionArrowPath.lineTo(radius - BASE_ELEMENT_SIZE - offset, BASE_ELEMENT_SIZE + BASE_ELEMENT_SIZE * 2 + offset);
        northDirectionArrowPath.lineTo(radius, BASE_ELEMENT_SIZE - offset);
        northDirectionArrowPath.close();

        final Matrix matrix = new Matrix();
        final RectF bounds = new RectF();
        northDirectionArrowPath.computeBounds(bounds, true);
        final double rotation = rotationAngleRad + Math.PI / 2;
        final float degreesRotation = (float) Math.toDegrees(rotation);
        matrix.postRotate(degreesRotation, radius, radius);

        northDirectionArrowPath.transform(matrix);
        canvas.drawPath(northDirectionArrowPath, redFillPaint);

        // Drawing N letter
        final float redTextWidth = redTextPaint.measureText(northText);

        final Rect textBounds = new Rect();
        redTextPaint.getTextBounds(northText, 0, northText.length(), textBounds);
        canvas.save();
        canvas.rotate(degreesRotation, radius, radius);
        // The baseline sits below the arrow's base, and the shared canvas rotation keeps the
        // letter beside the arrow.
        canvas.drawText(northText, radius - redTextWidth / 2, OFFSET + BASE_ELEMENT_SIZE * 2 + textBounds.height() + OFFSET, redTextPaint);
        canvas.restore();

        // Drawing device direction arrow 
        deviceDirectionArrowPath.reset();
        // Never rotated, and inset from the north arrow's outline, so at a zero heading it fits
        // inside the red fill.
        deviceDirectionArrowPath.moveTo(radius, BASE_ELEMENT_SIZE + offset);
        deviceDirectionArrowPath.lineTo(radius + BASE_ELEMENT_SIZE - offset / 2, BASE_ELEMENT_SIZE * 2 + BASE_ELEMENT_SIZE - offset / 2);
        deviceDirectionArrowPath.lineTo(radius - BASE_ELEMENT_SIZE + offset / 2, BASE_ELEMENT_SIZE * 2 + BASE_ELEMENT_SIZE - offset / 2);
        deviceDirectionArrowPath.lineTo(radius, BASE_ELEMENT_SIZE + offset);
        deviceDirectionArrowPath.close();
        canvas.drawPath(deviceDirectionArrowPath, whiteStrokePaint);
    }
}
