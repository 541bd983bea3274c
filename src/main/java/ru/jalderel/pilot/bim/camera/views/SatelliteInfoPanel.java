/*
 * Draws a text overlay with either a no-signal message or four location lines: latitude,
 * longitude, altitude and horizontal accuracy. onLocationDataUpdated and setOrientation only store
 * their value and invalidate. onDraw reads that state together with BaseView's textPaint and
 * measured width. In ORIENTATION_0 and ORIENTATION_180 it lays the lines out as two rows, with
 * coordinates on the left and altitude and accuracy on the right, and ORIENTATION_180 is turned
 * upside down. In ORIENTATION_90 and ORIENTATION_270 the canvas is rotated and the four lines are
 * stacked in a column against the left or right edge.
 */
package ru.jalderel.pilot.bim.camera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import ru.jalderel.pilot.bim.camera.R;
import ru.jalderel.pilot.bim.camera.data.LocationData;
import ru.jalderel.pilot.bim.camera.tools.DeviceOrientation;
import ru.jalderel.pilot.bim.camera.tools.LocationHelper;
import ru.jalderel.pilot.bim.camera.tools.ViewHelper;

public class SatelliteInfoPanel extends BaseView {

    /**
     * Stays null until the first update. While it is null, onDraw shows only the no-signal text.
     */
    private LocationData locationData;

    /**
     * OUTER_MARGIN separates the text block from the view edges, and INNER_MARGIN separates lines
     * within the block.
     */
    private final float OUTER_MARGIN = ViewHelper.dpToPixels(this, 5);
    private final float INNER_MARGIN = ViewHelper.dpToPixels(this, 2);

    /**
     * Starts at ORIENTATION_0, so the unrotated two-row layout is used until setOrientation is
     * called.
     */
    private DeviceOrientation deviceOrientation = DeviceOrientation.ORIENTATION_0;

    /**
     * The format strings are read once at construction. The latitude and longitude formats receive
     * the formatted value and a reference from LocationHelper, while altitude and accuracy receive
     * one value each.
     */
    private final String latitudeStringFormat = getResources().getString(R.string.latitude_string_format);
    private final String longitudeStringFormat = getResources().getString(R.string.longitude_string_format);
    private final String altitudeStringFormat = getResources().getString(R.string.altitude_string_format);
    private final String accuracyStringFormat = getResources().getString(R.string.accuracy_string_format);

    private final String noSignalString = getResources().getString(R.string.no_signal_text);

    public SatelliteInfoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onLocationDataUpdated(LocationData locationData) {
        this.locationData = locationData;
        invalidate();
    }

    public void setOrientation(DeviceOrientation orientation) {
        // Repeating the current orientation skips a needless redraw.
        if (deviceOrientation == orientation) return;

        deviceOrientation = orientation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (locationData == null) {
            // Horizontal placement uses the advance width from measureText, and the baseline uses
            // the ink height from getTextBounds.
            float textWidth = textPaint.measureText(noSignalString);
            Rect boundsRect = new Rect();
            textPaint.getTextBounds(noSignalString, 0, noSignalString.length(), boundsRect);
            float lineHeight = boundsRect.height();

            if (deviceOrientation == DeviceOrientation.ORIENTATION_90) {
                // The pivot is half the text width plus a margin. Rotating by 270° about
                // (pivot, pivot) turns the horizontal text box into a column along the left edge.
                float pivot = (textWidth + OUTER_MARGIN * 2f) / 2f;
                canvas.rotate(270, pivot, pivot);
                canvas.drawText(noSignalString, OUTER_MARGIN, OUTER_MARGIN + boundsRect.height(), textPaint);
            } else if (deviceOrientation == DeviceOrientation.ORIENTATION_270) {
                // The pivot is the center of the text box placed against the right edge. With
                // width 400, OUTER_MARGIN 5 and textWidth 100, the pivot is (345, 55) and the text
                // start (295, 5 + h) maps to (395 - h, 5), so the text runs down the right edge
                // from y 5 to y 105.
                canvas.rotate(90f, width - OUTER_MARGIN - (textWidth / 2f), (textWidth + OUTER_MARGIN * 2f) / 2f);
                canvas.drawText(noSignalString, width - OUTER_MARGIN - textWidth, OUTER_MARGIN + boundsRect.height(), textPaint);
            } else {
                if (deviceOrientation == DeviceOrientation.ORIENTATION_180) {
                    // pivotY is the middle of the strip from 0 to lineHeight plus both margins, so
                    // the 180° turn flips the line in place within that strip.
                    float pivotY = (lineHeight + OUTER_MARGIN * 2f) / 2f;
                    canvas.rotate(180f, width / 2f, pivotY);
                }
                canvas.drawText(noSignalString, width / 2f - textWidth / 2f, OUTER_MARGIN + lineHeight, textPaint);
            }
            // Returning here skips all the location drawing below.
            return;
        }

        String latitude = LocationHelper.getFormattedString(locationData.getLatitude());
        latitude = String.format(latitudeStringFormat, latitude,
                LocationHelper.getLatitudeRef(locationData.getLatitude()));

        String longitude = LocationHelper.getFormattedString(locationData.getLongitude());
        longitude = String.format(longitudeStringFormat, longitude,
                LocationHelper.getLongitudeRef(locationData.getLongitude()));

        String altitude = String.format(altitudeStringFormat, locationData.getAltitude());
        String horizontalAccuracy = String.format(accuracyStringFormat, locationData.getHorizontalAccuracy());

        Rect latitudeRect = new Rect();
        Rect longitudeRect = new Rect();
        Rect altitudeRect = new Rect();
        Rect horizontalAccuracyRect = new Rect();

        textPaint.getTextBounds(latitude, 0, latitude.length(), latitudeRect);
        textPaint.getTextBounds(longitude, 0, longitude.length(), longitudeRect);
        textPaint.getTextBounds(altitude, 0, altitude.length(), altitudeRect);
        textPaint.getTextBounds(horizontalAccuracy, 0, horizontalAccuracy.length(), horizontalAccuracyRect);

        // In the two-row layout each row takes the taller of the two strings that share it.
        float firstRowHeight = Math.max(latitudeRect.height(), altitudeRect.height());
        float secondRowHeight = Math.max(longitudeRect.height(), horizontalAccuracyRect.height());

        // The stacked layouts give all four lines the tallest height, which keeps their spacing
        // even.
        float lineHeight = Math.max(firstRowHeight, secondRowHeight);

        float coordinatesWidth = Math.max(textPaint.measureText(latitude), textPaint.measureText(longitude));
        float altitudeAndAccuracyWidth = Math.max(textPaint.measureText(altitude), textPaint.measureText(horizontalAccuracy));

        // The widest of the four strings sets the length of the rotated column.
        float textWidth = Math.max(coordinatesWidth, altitudeAndAccuracyWidth);

        // Side orientations stack four lines. The baseline of line n is at OUTER_MARGIN +
        // (n-1)*INNER_MARGIN + n*lineHeight.
        if (deviceOrientation == DeviceOrientation.ORIENTATION_90) {
            float pivot = (textWidth + OUTER_MARGIN * 2f) / 2f;
            canvas.rotate(270f, pivot, pivot);
            canvas.drawText(latitude, OUTER_MARGIN, OUTER_MARGIN + lineHeight, textPaint);
            canvas.drawText(longitude, OUTER_MARGIN, OUTER_MARGIN + INNER_MARGIN + lineHeight * 2f, textPaint);

            // Both lines start at the same x, which puts the wider of the two flush with the
            // column end. With textWidth 120 and altitudeAndAccuracyWidth 80, x is OUTER_MARGIN +
            // 40.
            canvas.drawText(altitude, OUTER_MARGIN + textWidth - altitudeAndAccuracyWidth, OUTER_MARGIN + INNER_MARGIN * 2f + lineHeight * 3f, textPaint);
            canvas.drawText(horizontalAccuracy, OUTER_MARGIN + textWidth - altitudeAndAccuracyWidth, OUTER_MARGIN + INNER_MARGIN * 3f + lineHeight * 4f, textPaint);
        } else if (deviceOrientation == DeviceOrientation.ORIENTATION_270) {
            canvas.rotate(90f, width - OUTER_MARGIN - (textWidth / 2f), (textWidth + OUTER_MARGIN * 2f) / 2f);
            // All four lines share one x, so in this orientation they are left-aligned within the
            // column.
            canvas.drawText(latitude, width - OUTER_MARGIN - textWidth, OUTER_MARGIN + lineHeight, textPaint);

            canvas.drawText(longitude, width - OUTER_MARGIN - textWidth, OUTER_MARGIN + INNER_MARGIN + lineHeight * 2f, textPaint);
            canvas.drawText(altitude, width - OUTER_MARGIN - textWidth, OUTER_MARGIN + INNER_MARGIN * 2f + lineHeight * 3f, textPaint);
            canvas.drawText(horizontalAccuracy, width - OUTER_MARGIN - textWidth, OUTER_MARGIN + INNER_MARGIN * 3f + lineHeight * 4f, textPaint);
        } else {
            if (deviceOrientation == DeviceOrientation.ORIENTATION_180) {
                // pivotY is half the height of the two-row block including its margins, so the
                // 180° turn keeps the block in the same top strip.
                float pivotY = (OUTER_MARGIN + firstRowHeight + INNER_MARGIN + secondRowHeight + OUTER_MARGIN) / 2f;
                canvas.rotate(180f, width / 2f, pivotY);
            }

            canvas.drawText(latitude, OUTER_MARGIN, OUTER_MARGIN + firstRowHeight, textPaint);
            canvas.drawText(longitude, OUTER_MARGIN, OUTER_MARGIN + firstRowHeight + INNER_MARGIN + secondRowHeight, textPaint);

            // Altitude and accuracy are aligned to the right edge
            canvas.drawText(altitude, width - OUTER_MARGIN - textPaint.measureText(altitude), OUTER_MARGIN + firstRowHeight, textPaint);
            // The right edge of each string lands exactly OUTER_MARGIN from the view's right side.
            canvas.drawText(horizontalAccuracy, width - textPaint.measureText(horizontalAccuracy) - OUTER_MARGIN, OUTER_MARGIN + firstRowHeight + INNER_MARGIN + secondRowHeight, textPaint);
        }
    }
}
