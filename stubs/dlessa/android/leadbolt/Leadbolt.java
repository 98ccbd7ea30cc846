package dlessa.android.leadbolt;

import android.content.Context;
import android.text.TextUtils;

/** Stand-in for the maker's Leadbolt helper: its switch and key are app resources. */
public final class Leadbolt {

    public static boolean DEBUG;

    public static boolean isEnabled(Context context) {
        return context.getResources().getBoolean(getId(context, "bool", "leadbolt__enabled"));
    }

    public static String getApiKey(Context context) {
        final int id = getId(context, "string", "leadbolt__api_key");
        final String key = id != 0 ? context.getString(id) : null;
        return TextUtils.isEmpty(key) ? null : key;
    }

    private static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
