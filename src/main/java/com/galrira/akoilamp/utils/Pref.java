/*
 * Stores and reads app settings in one private SharedPreferences file named PREF, using typed put
 * overloads and matching getValue overloads that take a default. Every method reopens the file
 * through the static application context, so a Pref must have been constructed before any call.
 * Most writes use commit, which blocks until stored, while the integer-list write uses apply.
 * Doubles and integer lists have no native SharedPreferences type and are encoded as a long and a
 * JSON string, so they must be read back through the matching methods.
 */
package com.galrira.akoilamp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;

public class Pref {

    private static Pref mPref = null;
    static Context mContext;
    /**
     * All keys live in this one file, so reMoveAll wipes every setting written through any Pref.
     */
    private final String PREF_NAME = "PREF";

    public Pref(Context context) {
        super();
        // mContext is static, so constructing any Pref replaces the context used by every
        // instance. The application context is kept, so no screen is held after it closes.
        mContext = context.getApplicationContext();
    }

    /**
     * Returns a shared instance built from the first Context's application context; later calls
     * ignore their argument.
     */
    public static Pref getMyPreferenceManager(Context context) {
        if (mPref == null) {
            mPref = new Pref(context);
        }

        return mPref;
    }

    public void reMoveAll() {
        SharedPreferences.Editor editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editPreference.clear();
        // commit's boolean result is ignored, so a failed write is not reported to the caller.
        editPreference.commit();
    }

    public void delete(String key) {
        SharedPreferences.Editor editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editPreference.remove(key);
        editPreference.commit();
    }

    public void put(String key, String value) {
        // Exceptions from the string write are swallowed, so a failure leaves the old value in
        // place without notice.
        try {
            SharedPreferences.Editor editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editPreference.putString(key, value);
            editPreference.commit();
        } catch (Exception e) {

        }
    }

    public void put(String key, boolean value) {
        SharedPreferences.Editor editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editPreference.putBoolean(key, value);
        editPreference.commit();
    }

    public void put(String key, int value) {
        SharedPreferences.Editor editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editPreference.putInt(key, value);
        editPreference.commit();
    }

    public void put(String key, long value) {
        SharedPreferences.Editor editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editPreference.putLong(key, value);
        editPreference.commit();
    }

    public void put(String key, double value) {
        try {
            SharedPreferences.Editor editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            // The exact IEEE bits are kept, e.g. 1.0 becomes 4607182418800017408; reading this key
            // with getValue(key, long) returns that raw number, not 1.
            long biteValue = Double.doubleToRawLongBits(value);
            editPreference.putLong(key, biteValue);
            editPreference.commit();

        } catch (Exception e) {

        }
    }

    public void put(String key, float value) {
        SharedPreferences.Editor editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editPreference.putFloat(key, value);
        editPreference.commit();
    }

    public void put(String key, ArrayList<Integer> intList) {
        final SharedPreferences.Editor editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        JSONArray jsArray = new JSONArray();

        // Example: the list [3, 7] is written as the text [3,7].
        for (int i = 0; i < intList.size(); i++) {
            jsArray.put(intList.get(i));
        }
        String listString = null;
        // An empty list stores a null string rather than "[]"; SharedPreferences treats putString
        // with null as removal, so later reads get defaultList.
        if (!intList.isEmpty()) {
            listString = jsArray.toString();
            editPreference.putString(key, listString);
        } else {
            editPreference.putString(key, listString);
        }
        // apply returns at once and writes in the background, unlike the commit used by the other
        // writers.
        editPreference.apply();
    }

    public ArrayList<Integer> getIntegerArrayList(String key, ArrayList<Integer> defaultList) {
        ArrayList<Integer> newIntList = new ArrayList<Integer>();
        String value = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, null);
        // A missing key or text that is not a JSON array throws inside the try and returns
        // defaultList; elements that are not numbers become 0 through optInt.
        try {
            JSONArray jsArray = new JSONArray(value);
            for (int i = 0; i < jsArray.length(); i++) {
                newIntList.add(jsArray.optInt(i));
            }

            return newIntList;
        } catch (Exception e) {
            return defaultList;
        }
    }

    public float getValue(String key, float dftValue) {
        SharedPreferences editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            // Reading a key stored as another type throws ClassCastException, which is caught and
            // answered with the default.
            return editPreference.getFloat(key, dftValue);
        } catch (Exception e) {
            return dftValue;
        }
    }

    public double getValue(String key, double dftValue) {
        try {
            SharedPreferences editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // The default is converted to bits too, so a missing key turns back into exactly
            // dftValue.
            long biteValue = Double.doubleToRawLongBits(dftValue);
            return Double.longBitsToDouble(editPreference.getLong(key, biteValue));
        } catch (Exception e) {
            return dftValue;
        }
    }

    public String getValue(String key, String dftValue) {
        try {
            SharedPreferences editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return editPreference.getString(key, dftValue);
        } catch (Exception e) {
            return dftValue;
        }
    }

    public long getValue(String key, long dftValue) {
        try {
            SharedPreferences editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return editPreference.getLong(key, dftValue);
        } catch (Exception e) {
            return dftValue;
        }
    }

    public int getValue(String key, int dftValue) {
        try {
            SharedPreferences editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return editPreference.getInt(key, dftValue);
        } catch (Exception e) {
            return dftValue;
        }
    }

    public boolean getValue(String key, boolean dftValue) {
        try {
            SharedPreferences editPreference = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return editPreference.getBoolean(key, dftValue);
        } catch (Exception e) {
            return dftValue;
        }
    }
}
