/*
 * Converts dp to pixels with the system density, and reads a context's screen width and height in
 * pixels.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen sizes in pixels.
 */
public class DisplayUtils {
    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds: 10 dp at density 2.75 is 27.5, giving 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
