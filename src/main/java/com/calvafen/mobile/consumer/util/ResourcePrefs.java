/*
 * Reads string and boolean settings that can be overridden at runtime: a value stored under the
 * key in a private preferences file wins, otherwise the bundled resource with the given ID is
 * returned. Storing a string sets an override, and removing the key brings back the resource
 * value.
 */
package com.calvafen.mobile.consumer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.calvafen.mobile.consumer.CalvaFenApplication;

public class ResourcePrefs
{
    private static Resources getAppResources()
    {
        return CalvaFenApplication.getInstance().getResources();
    }

    private static SharedPreferences getPrefs()
    {
        return CalvaFenApplication.getInstance().getSharedPreferences("CalvaFenResources", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPref(final String key, int valueId)
    {
        Boolean value;
        // Checking contains first lets a stored false or empty string count as a real override
        // instead of falling through to the resource.
        if (getPrefs().contains(key))
        {
            value = getPrefs().getBoolean(key, false);
        }
        else
        {
            value = getAppResources().getBoolean(valueId);
        }

        return value;
    }

    public static String getStringPref(final String key, int valueId)
    {
        String value;
        if (getPrefs().contains(key))
        {
            value = getPrefs().getString(key, "");
        }
        else
        {
            value = getAppResources().getString(valueId);
        }

        return value;
    }

    public static void putStringPref(String key, String stringValue)
    {
        getPrefs().edit().putString(key, stringValue).apply();
    }

    public static void removePref(String key)
    {
        getPrefs().edit().remove(key).apply();
    }
}
