/*
 * Tracks calls with two boolean flags in a private preferences store, then shows a long toast on
 * every call once both are set.
 */
package com.selnedor;

import android.content.Context;
import android.widget.Toast;

public class StartupCheckNotifier {

    // The first two calls only set flags; every later call shows the notice.
    public static void recordLaunchAndNotify(Context context) {
        // A missing flag reads as false, so on a fresh install the first call sets it.
        if (!context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_and", false)) {
            context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_and", true).apply();
        } else {
            // This is reached only when the first flag is set.
            if (!context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_ram", false)) {
                context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_ram", true).apply();
            } else {
                // Nothing here clears either flag, so the toast repeats on every later call.
                Toast toast = Toast.makeText(context, "\u0421\u043aa\u0447\u0430\u043d\u043e \u0441 www.mirror.example.", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

}
