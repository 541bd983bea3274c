package ru.jalderel.pilot.bim.camera.tools;

import java.util.Locale;

public final class LocationHelper {

    /**
     * Получение строкового представление для долготы/широты в формате "DDD/1,MM/1,SSSS/1000"
     *
     * @param decimalValue
     * Десятичная запись данного значения
     * @return
     * Строковое представление долготы/широты в формате "DDD/1,MM/1,SSSS/1000"
     */
    public static String getRationalString(double decimalValue) {
        // Example: 55.7558 gives 55 degrees, 45 minutes and about 20.88 seconds, so
        // "55/1,45/1,20880/1000". The int cast truncates, so floating error can yield 20879. The
        // sign is dropped.
        Coordinate coordinate = getCoordinate(decimalValue);
        StringBuilder sb = new StringBuilder();
        return sb.append(coordinate.degrees).append("/1,")
                .append(coordinate.minutes).append("/1,")
                .append((int) (coordinate.seconds * 1000))
                .append("/1000").toString();
    }

    /**
     * Получение строкового представление для долготы/широты в формате "DD°MM'SS.S""
     *
     * @param decimalValue
     * Десятичная запись данного значения
     * @return
     * Строковое представление долготы/широты в формате "DD°MM'SS.S""
     */
    public static String getFormattedString(double decimalValue) {
        Coordinate coordinate = getCoordinate(decimalValue);
        StringBuilder sb = new StringBuilder();
        // Uses the device locale, so seconds may print with a comma. %02.1f never pads, since
        // width 2 is below the three characters of "d.d", so five seconds prints as "5.0".
        return sb.append(String.format(Locale.getDefault(), "%02d", coordinate.degrees))
                .append("\u00B0")
                .append(String.format(Locale.getDefault(), "%02d", coordinate.minutes))
                .append("'")
                .append(String.format(Locale.getDefault(), "%02.1f", coordinate.seconds))
                .append("\"").toString();

    }

    /**
     * Получение значений для долготы/широты
     *
     * @param decimalValue
     * Десятичная запись данного значения
     * @return
     * Целое число градусов, минут и вещественное значение секунд
     */
    private static Coordinate getCoordinate(double decimalValue) {
        // Works on the magnitude, and callers add N/S or E/W separately. Minutes and seconds come
        // from scaling by 60 and subtracting the whole part already taken.
        double absoluteValue = Math.abs(decimalValue);
        int degrees = (int) absoluteValue;
        double remainder = absoluteValue * 60 - (degrees * 60.0);
        int minutes = (int) remainder;
        double seconds = remainder * 60 - (minutes * 60.0);
        return new Coordinate(degrees, minutes, seconds);
    }

    /**
     * Получение соответствующего маркера для N/S
     *
     * @param latitude
     * Значение широты
     * @return
     * N или S
     */
    public static String getLatitudeRef(double latitude) {
        // Zero and -0.0 both give "N", because -0.0 < 0.0 is false.
        return latitude < 0.0d ? "S" : "N";
    }

    /**
     * Получение соответствующего маркера для E/W
     *
     * @param longitude
     * Значение долготы
     * @return
     * E или W
     */
    public static String getLongitudeRef(double longitude) {
        // Zero and -0.0 both give "E", because -0.0 < 0.0 is false.
        return longitude < 0.0d ? "W" : "E";
    }

    private static class Coordinate {
        private final int degrees;
        private final int minutes;
        private final double seconds;

        private Coordinate(int degrees, int minutes, double seconds) {
            this.degrees = degrees;
            this.minutes = minutes;
            this.seconds = seconds;
        }
    }
}
