/*
 * Returns the longer physical side of the default display in millimetres, computed from the real
 * pixel size and the dpi on each axis.
 */
package com.galratix.app.vrplayer;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

public class DeviceScreenSizesPlugin
{
    public static float getDeviceScreenHeight(final Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point res = getResolution(display);
        DisplayMetrics dpi = getDpi(display);
        // Pixels divided by dots per inch give inches, and times 25.4 gives millimetres; for
        // example, 2400 px at 400 dpi is 6 in, or 152.4 mm. The float dpi promotes the int pixel
        // count, so no integer division happens.
        double heightSize = res.y / dpi.ydpi * 25.4;
        double widthSize = res.x / dpi.xdpi * 25.4;
        if (heightSize > widthSize) {
            return (float)heightSize;
        } else {
            return (float)widthSize;
        }
    }

    static Point getResolution(Display display) {
        Point p = new Point(0, 0);
        // getRealSize includes the areas used by system bars, unlike the size visible to the app.
        display.getRealSize(p);
        return p;
    }

    static DisplayMetrics getDpi(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }
}
