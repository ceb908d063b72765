/*
 * Stores and checks activation records, each a name paired with an HMAC-SHA1 tag keyed by the
 * device's Android ID. activateIfMatch compares a user-entered number with a per-device seed kept
 * in default shared preferences and, on a match, writes a record through
 * ActivityDatabase.storeHistory; activate writes a record for any name without a check.
 * readActivations keeps only stored names whose saved description equals the tag recomputed on
 * this device. isLicensed, hasTrialKey and isActivated are built on that filtered list. All calls
 * share the one static Mac instance.
 */
package com.jaltetix.sportablet.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.prefs.GroupEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Activation {
    /**
     * Created and keyed on the first hmacSha1 call, then reused by every later call; the uuid
     * passed on later calls is not applied to it again.
     */
    private static Mac mac = null;

    public static String getLicenseTag() {
        return "com.jaltetix.sportablet.e1";
    }

    /**
     * Returns the Base64 text (DEFAULT flags, which append a line break) of the HMAC over name's
     * bytes. If anything throws, it returns uuid followed by name, so callers still get a string
     * to store or compare. The key is encoded as UTF-8, but name uses the platform default
     * charset.
     */
    private static String hmacSha1(String uuid, String name) {
        String encoded;

        try {
            if (mac == null) {
                mac = Mac.getInstance("HmacSHA1");

                byte[] keyBytes = uuid.getBytes("UTF-8");
                SecretKeySpec signingKey = new SecretKeySpec(keyBytes, mac.getAlgorithm());
                mac.init(signingKey);
            }

            byte[] digest = mac.doFinal(name.getBytes());
            encoded = Base64.encodeToString(digest, Base64.DEFAULT);
        } catch (Exception e) {
            AppLog.error("cry: " + e.toString());
            encoded = uuid + name;
        }

        return encoded;
    }

    /**
     * Writes a record only when verifyCode accepts inputKey; otherwise it does nothing. The record
     * uses a fixed name and empty additional keys. commit in finally runs whenever the database
     * was opened, even if storeHistory threw, and exceptions are logged rather than rethrown.
     */
    public static void activateIfMatch(Context context, long inputKey) {
        ActivityDatabase db = null;

        try {
            if (verifyCode(context, inputKey)) {
                String programName = "com.jaltetix.sportablet.B2";
                String deviceId = getAndroidId(context);
                String signedtag = hmacSha1(deviceId, programName);
                long dateActivated = Calendar.getInstance().getTimeInMillis();
                db = new ActivityDatabase(context);
                db.storeHistory(programName, signedtag, dateActivated, "");
            }
        } catch (Exception ex) {
            AppLog.error("activation exception: " + ex.toString());
        } finally {
            if (db != null) {
                db.commit();
            }
        }
    }

    /**
     * Unlike activateIfMatch, this signs and stores the given name with no code check; failures
     * are only logged.
     */
    public static void activate(Context context, String name, long dateActivated, String additionalKeys) {
        ActivityDatabase db = null;

        try {
            String deviceId = getAndroidId(context);
            String signedtag = hmacSha1(deviceId, name);
            db = new ActivityDatabase(context);
            db.storeHistory(name, signedtag, dateActivated, additionalKeys);
        } catch (Exception ex) {
            AppLog.error("activation exception: " + ex.toString());
        } finally {
            if (db != null) {
                db.commit();
            }
        }
    }

    public static boolean isActivated(Context context) {
        return isLicensed(context) || hasTrialKey(context);
    }

    /**
     * True as soon as any verified name equals either of the two product tags; an empty list gives
     * false.
     */
    public static boolean isLicensed(Context context) {
        boolean licensed = false;

        List<String> activations = readActivations(context);

        for (String activation : activations) {
            if (activation.equals("com.jaltetix.sportablet.e1") || activation.equals("com.jaltetix.sportablet.B2")) {
                licensed = true;
                break;
            }
        }

        return licensed;
    }

    // The valid code is the square of the device seed modulo 1242233.
    public static boolean verifyCode(Context context, long inputKey) {
        // Reuses the stored seed, or creates and stores one on the first call. The seed is at most
        // 689999, so its square stays below 4.8e11 and cannot overflow a long.
        long trialKey = getOrCreateSeed(context);

        return ((trialKey * trialKey) % 1242233) == inputKey;
    }

    /**
     * Matches only the tag that activateIfMatch writes, so a record from activate counts here only
     * if it uses that same name.
     */
    public static boolean hasTrialKey(Context context) {
        boolean hasKey = false;

        List<String> activations = readActivations(context);

        for (String activation : activations) {
            if (activation.equals("com.jaltetix.sportablet.B2")) {
                hasKey = true;
                break;
            }
        }

        return hasKey;
    }

    /**
     * A new candidate seed is drawn on every call, in the range 100000 to 689999 from floor(random
     * * 590000 + 100000). It is kept only when the preference is missing, which the -1 default
     * signals. commit writes synchronously, so the value is in place before the method returns.
     */
    public static Long getOrCreateSeed(Context context) {
        String sharedPrefKey = "B2";

        long trialKey = (long) Math.floor((Math.random() * 590000) + 100000);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long existingValue = prefs.getLong(sharedPrefKey, -1);

        if (existingValue < 0) {
            SharedPreferences.Editor newEntry = prefs.edit();
            newEntry.putLong(sharedPrefKey, trialKey);
            newEntry.commit();
        } else {
            trialKey = existingValue;
        }

        return trialKey;
    }

    /**
     * Entries whose tag does not match are skipped. On an exception the names collected so far are
     * returned, so the result can be empty or partial, but it is never null.
     */
    private static List<String> readActivations(Context context) {
        List<String> result = new ArrayList<String>();

        ActivityDatabase db = null;

        try {
            db = new ActivityDatabase(context);

            List<GroupEntry> entries = db.listHistory();
            String deviceId = getAndroidId(context);

            for (GroupEntry entry : entries) {
                String checkTag = hmacSha1(deviceId, entry.name);
                if (checkTag.equals(entry.description)) {
                    result.add(entry.name);
                }
            }
        } catch (Exception ex) {
            AppLog.error("active exception: " + ex.toString());
        } finally {
            if (db != null) {
                db.commit();
            }
        }

        return result;
    }

    private static String getAndroidId(Context context) {
        String rawId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Falls back to a fixed string so hmacSha1 never gets a null key.
        return rawId == null ? "whoa" : rawId;
    }
}
