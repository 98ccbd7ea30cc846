package haibison.android.wls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.UUID;

/** Stand-in for the maker's wls library: AlarmManager sends a command's pending intent. */
public class CommandReceiver {

    public static void scheduleCommand(Context context, PendingIntent command, UUID id, long at,
                                       long window) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .setWindow(AlarmManager.RTC_WAKEUP, at, window, command);
    }
}
