/*
 * Keeps account details and app-progress flags in one private SharedPreferences file, named by the
 * accountInfo string resource. Every accessor opens that file through getAccountPreferences, and
 * every setter writes through one of the three typed helpers, which commit a single value. Keys
 * are string resources, so a getter and its setter agree only because both resolve the same
 * resource. The password is the only value that is changed before storage: it is AES-encrypted
 * with a fixed literal key, and decrypted with the same literal when read.
 */
package com.ralneza.carwashconnector;

import android.content.Context;
import android.content.SharedPreferences;

import com.scottyab.aescrypt.AESCrypt;
import java.security.GeneralSecurityException;

/**
 * Has only static members, and being abstract it cannot be instantiated directly, so it serves as
 * a namespace.
 */
public abstract class Persistence {
    public static SharedPreferences getAccountPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app, and every other method here reaches storage
        // through this call.
        return context.getSharedPreferences(context.getString(R.string.accountInfo), Context.MODE_PRIVATE);
    }

    public static void setStringInPreferences(SharedPreferences sharedPref, String key, String value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit() writes synchronously before returning, so a read made right after this call
        // sees the new value.
        editor.commit();
    }
    public static void setIntInPreferences(SharedPreferences sharedPref, String key, int value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public static void setBooleanInPreferences(SharedPreferences sharedPref, String key, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    // Email address stored in User Preferences
    public static String getEmailFromPreferences(Context context) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        // Returns an empty string when no address has been stored.
        return sharedPref.getString(context.getString(R.string.emailAddress), "");
    }
    public static void setEmailInPreferences(Context context, String emailAddress) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        setStringInPreferences(sharedPref, context.getString(R.string.emailAddress), emailAddress);
    }

    // Encrypted Password stored in User Preferences
    public static String getPasswordFromPreferences(Context context) {
        // Stays empty both when nothing is stored and when decryption throws, so a caller cannot
        // tell a missing password from a failed decrypt.
        String password = "";

        try {
            SharedPreferences sharedPref = getAccountPreferences(context);
            String encryptedMsg = sharedPref.getString(context.getString(R.string.password), "");
            // An empty stored value skips decryption entirely, because there is no ciphertext to
            // read.
            if (!encryptedMsg.isEmpty()) {
                // The key literal must match the one used in setPasswordInPreferences, or
                // decryption throws and the empty default is returned.
                password = AESCrypt.decrypt("YOUR_AES_PASSWORD", encryptedMsg);
            }
        } catch (GeneralSecurityException e){
            e.printStackTrace();
        }
        return password;
    }
    public static void setPasswordInPreferences(Context context, String password) {
        try {
            // Encryption happens before the write, so a GeneralSecurityException leaves any
            // previously stored password unchanged.
            String encryptedMsg = AESCrypt.encrypt("YOUR_AES_PASSWORD", password);
            SharedPreferences sharedPref = getAccountPreferences(context);
            setStringInPreferences(sharedPref, context.getString(R.string.password), encryptedMsg);
        } catch (GeneralSecurityException e){
            e.printStackTrace();
        }
    }

    // Removes the stored email address, code and password.
    public static void removeAccountInfo(Context context) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        // All three keys are removed through one editor, so a single commit applies them together.
        // The onboarding, safety-warning, first-pass, upgrade and brand ID entries are kept.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(context.getString(R.string.emailAddress));
        editor.remove(context.getString(R.string.saved_code_0));
        editor.remove(context.getString(R.string.password));
        editor.commit();
    }

    // Code stored in User's Preferences
    public static String getCodeFromPreferences(Context context) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        // An empty string means no code has been saved.
        return sharedPref.getString(context.getString(R.string.saved_code_0), "");
    }
    public static void setCodeInPreferences(Context context, String codeStr) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        setStringInPreferences(sharedPref, context.getString(R.string.saved_code_0), codeStr);
    }

    // Flag stored in User Preferences saying whether the user has been upgraded from a WebCodeCI account
    public static void setUpgradeFromWebcodeCI(Context context, boolean upgradeFromWebcodeCI) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        // This flag is stored under the onboardingCompleteWebCodeCI key, which is separate from
        // the onboardingComplete key used by the onboarding flag below.
        setBooleanInPreferences(sharedPref, context.getString(R.string.onboardingCompleteWebCodeCI), upgradeFromWebcodeCI);
    }

    public static boolean isUpgradeFromWebcodeCI(Context context) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        // Returns false when the flag was never written.
        return sharedPref.getBoolean(context.getString(R.string.onboardingCompleteWebCodeCI), false);
    }

    // Flag stored in User Preferences whether the user has been onboarded
    public static void setOnboardingCompleteInPreferences(Context context, boolean onboardingComplete) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        setBooleanInPreferences(sharedPref, context.getString(R.string.onboardingComplete), onboardingComplete);
    }
    public static boolean isOnboardingCompleteInPreferences(Context context) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        // Returns false until setOnboardingCompleteInPreferences has stored true.
        return sharedPref.getBoolean(context.getString(R.string.onboardingComplete), false);
    }

    // Flag stored in User Preferences whether the user has seen and accepted the safety warning.
    public static void setSafetyWarningCompleteInPreferences(Context context, boolean safetyWarningComplete) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        setBooleanInPreferences(sharedPref, context.getString(R.string.safetyWarningComplete), safetyWarningComplete);
    }

    public static boolean isSafetyWarningCompleteInPreferences(Context context) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        // Returns false until the user's acceptance has been recorded.
        return sharedPref.getBoolean(context.getString(R.string.safetyWarningComplete), false);
    }

    // Flag stored in User Preferences whether the user has completed the first pass.
    public static void setFirstPassCompleteInPreferences(Context context, boolean firstPassComplete) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        setBooleanInPreferences(sharedPref, context.getString(R.string.firstPassComplete), firstPassComplete);
    }

    public static boolean isFirstPassCompleteInPreferences(Context context) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        // Returns false until the first pass has been marked complete.
        return sharedPref.getBoolean(context.getString(R.string.firstPassComplete), false);
    }

    // Brand ID taken from a dynamic link, stored in Preferences
    public static void setBrandIDFromDynamicLink(Context context, int brandIDFromDynamicLink) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        setIntInPreferences(sharedPref, context.getString(R.string.brandIDFromDynamicLink), brandIDFromDynamicLink);
    }

    public static int getBrandIDFromDynamicLink(Context context) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        // -1 means no brand ID is stored, so a stored value of -1 reads the same as no value at
        // all.
        return sharedPref.getInt(context.getString(R.string.brandIDFromDynamicLink), -1);
    }

    public static void removeBrandIDFromDynamicLink(Context context) {
        SharedPreferences sharedPref = getAccountPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // After this commit, getBrandIDFromDynamicLink falls back to its default of -1.
        editor.remove(context.getString(R.string.brandIDFromDynamicLink));
        editor.commit();
    }
}
