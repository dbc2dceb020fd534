/*
 * Screen width and dp conversion, taken from the display metrics of the system resources.
 */
package util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen measures from the system display metrics, so they can be read in static initialisers
 * where no context exists.
 */
public class DisplayUtil {

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int dpToPx(int dp) {
        // Rounded: 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5, which rounds to 5.
        return Math.round(dp * metrics().density);
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
