/*
 * Keeps a Context and SharedPreferences in static fields and answers feature questions by
 * combining boolean-like string resources with user preferences. initialize must run before any
 * getter. Each getter first calls checkInit, which throws a RuntimeException while either field is
 * null.
 */
package com.dalvirex.wordpic.core;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigurationHelper {
    private static Context context;
    private static SharedPreferences prefs;

    public static final int INTERSTITIAL_INTERVAL = 12;
    
    public static final boolean AD_TEST_MODE = false;
    
    public static void initialize(Context c, SharedPreferences p) {
        context = c;
        prefs = p;
    }

    public static void checkInit() {
        if (context == null || prefs == null) {
            throw new RuntimeException("ConfigurationHelper not initialized!");
        }
    }
    
    /**
     * Only the exact strings "true" and "1" count as true. Null, "TRUE", "yes" and "0" all give
     * false.
     */
    public static boolean isTrue(String s) {
        if (s != null && (s.equals("true") || s.equals("1"))) {
            return true;
        }
        return false;
    }
    
    public static boolean showRomanizedText() {
        checkInit();
        
        // Unlike isTrue, this test accepts only "true", so a resource value of "1" hides romanized
        // text. When the resource allows it, the preference counts as on if it was never set.
        return context.getResources().getString(R.string.has_non_latin_script).equals("true") &&
                prefs.getBoolean(context.getResources().getString(R.string.settings_show_romanized_key), true);
    }
    
    public static boolean automaticallyPronounce() {
        checkInit();
        
        return prefs.getBoolean(context.getResources().getString(R.string.settings_auto_pronounce_key), false);
    }
    
    public static boolean checkAccents() {
        checkInit();
        return isTrue(context.getResources().getString(R.string.check_accents));
    }
    
    public static boolean hasHomophones() {
        checkInit();
        return isTrue(context.getResources().getString(R.string.has_homophones));
    }
}
