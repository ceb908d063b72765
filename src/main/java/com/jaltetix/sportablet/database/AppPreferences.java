/*
 * Provides static helpers over the default SharedPreferences: the distance unit, two diagnostics
 * switches, a forced files path, the USB path and a command string. getDistanceUnit picks a unit
 * from the locale the first time it is needed and saves it. applyDistanceUnit then passes the
 * resulting metric flag to Units. Every write uses commit, which stores the value synchronously.
 */
package com.jaltetix.sportablet.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaltetix.sportablet.series.ImperialUnits;
import com.jaltetix.sportablet.series.MetricUnits;
import com.jaltetix.sportablet.series.Units;

import java.io.File;
import java.util.Locale;

public final class AppPreferences {

    public static String getDistanceUnit(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String unit = prefs.getString("distanceUnit", "");
        // An empty value means no unit has been chosen yet. The default locale's country then
        // decides one, and it is written back so that later calls return the saved value.
        if (unit.isEmpty()) {
            // getISO3Country returns a three-letter country code such as USA.
            String country = Locale.getDefault().getISO3Country();
            if (country.equalsIgnoreCase("USA")
                    || country.equalsIgnoreCase("USA")) {
                unit = ImperialUnits.INSTANCE.getLongDistanceUnit();
            } else {
                unit = MetricUnits.INSTANCE.getLongDistanceUnit();
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("distanceUnit", unit);
            // commit returns whether the write succeeded; that result is not checked here.
            editor.commit();
        }
        return unit;
    }

    public static void setUsbPath(Context context, String path) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("usbPath", path);
        editor.commit();
    }

    public static void applyDistanceUnit(Context context) {
        String distanceUnit = AppPreferences.getDistanceUnit(context);
        // Any unit other than the metric long-distance name, compared without regard to case,
        // switches Units to imperial.
        boolean isMetric = distanceUnit.equalsIgnoreCase(MetricUnits.INSTANCE.getLongDistanceUnit());
        Units.setMetric(isMetric);
    }

    public static boolean isDeviceDiagnosticsOn(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean on = prefs.getBoolean("deviceDiagnosticsOn", false);
        return on;
    }

    public static boolean isDetailedDiagnosticsOn(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean on = prefs.getBoolean("detailedDiagnosticsOn", false);
        return on;
    }

    public static File getForcedFilesPath(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String path = prefs.getString("forcedFilesPath", "");
        // A path that is empty or only whitespace counts as unset and yields null, so callers must
        // handle null.
        path = path.trim();
        if (path.isEmpty()) {
            return null;
        }
        return new File(path);
    }

    public static String getCommand(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The value is trimmed and lower-cased, so callers such as DirectoryState get the same
        // string regardless of spacing or case; an unset preference gives an empty string.
        String command = prefs.getString("command", "");
        command = command.trim();
        command = command.toLowerCase();
        return command;
    }

    public static void clearCommand(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // After this, getCommand returns an empty string, just as if the command had never been
        // set.
        editor.putString("command", "");
        editor.commit();
    }
}
