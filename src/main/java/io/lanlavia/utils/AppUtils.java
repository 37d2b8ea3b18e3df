/*
 * Clears eight named private preference files in one static call, leaving each file present but
 * empty rather than deleted.
 */
package io.lanlavia.utils;

import android.content.Context;

public class AppUtils {
    public static void clearSharedPreferences(final Context context) {
        // Each clear goes through apply(), so the change shows in memory at once and reaches disk
        // later without blocking the caller.
        context.getSharedPreferences("contacts", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("dp", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("dp_thumb", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("chat", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("notification_id", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("msg_time", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("iid_last_update", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("sync", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
