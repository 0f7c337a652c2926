// A small replacement of the AndroidPicker library (cn.qqtheme.framework), written for this project:
// only the members the app calls.
package cn.qqtheme.framework.util;

import android.content.Context;

public class ConvertUtils {

    /** dp to pixels on this device. */
    public static int toPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
