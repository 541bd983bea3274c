package ru.jalderel.pilot.bim.camera.tools;

import android.view.View;

public class ViewHelper {

    /**
     * Переход из dpi в пикселы
     * @param view
     * Вид-компонент, относительно которого необходимо провести пересчет
     * @param dp
     * Ширина в dp
     * @return
     * Ширина в пикселах
     */
    public static float dpToPixels(View view, float dp) {
        // Density is 1.0 at 160 dpi; with density 2.0, 16 dp gives 32 px.
        final float scale = view.getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    /**
     * Переход из пикселов в dpi
     * @param view
     * Вид-компонент, относительно которого необходимо провести пересчет
     * @param pixels
     * Ширина в пикселах
     * @return
     * Ширина в dp
     */
    public static float pixelsToDp(View view, float pixels) {
        // Inverse of dpToPixels: 32 px at density 2.0 gives 16.
        final float scale = view.getResources().getDisplayMetrics().density;
        return pixels / scale;
    }
}
