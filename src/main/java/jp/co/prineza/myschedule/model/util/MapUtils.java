/*
 * Converts coordinates given in datum type 1 to the world datum by a linear approximation; any
 * other type returns the matching input unchanged. Each method needs both coordinates, because
 * each output mixes latitude and longitude.
 */
package jp.co.prineza.myschedule.model.util;

/**
 * Map ユーティリティ.
 * 
 */
public class MapUtils {

    public static double convertToWorldDatumLatitude(final double latitudeSecond, final double longitudeSecond,
            final int datumType) {

        // 日本測地系(1)以外はそのまま返す
        if (datumType != 1) {
            return latitudeSecond;
        }

        // 日本測地系から世界測地系への近似変換
        double beforeLatitudeSecond = latitudeSecond;
        double beforeLongitudeSecond = longitudeSecond;

        // Example: latitude 126000 and longitude 504000 give 126000 − 13.4757 + 8.801856 +
        // 0.0046017, which is about 125995.3308.
        double afterLatitude = (beforeLatitudeSecond - 0.00010695 * beforeLatitudeSecond + beforeLongitudeSecond
                * 0.000017464 + 0.0046017);
        return afterLatitude;
    }

    public static double convertToWorldDatumLongitude(final double latitudeSecond, final double longitudeSecond,
            final int datumType) {

        // 日本測地系(1)以外はそのまま返す
        if (datumType != 1) {
            return longitudeSecond;
        }

        // 日本測地系から世界測地系への近似変換
        double beforeLatitudeSecond = latitudeSecond;
        double beforeLongitudeSecond = longitudeSecond;

        // For the same input: 504000 − 5.800788 − 41.853672 + 0.01004, which is about 503952.3556.
        double afterLongitude = (beforeLongitudeSecond - beforeLatitudeSecond * 0.000046038
                - beforeLongitudeSecond * 0.000083043 + 0.01004);
        return afterLongitude;
    }
}
