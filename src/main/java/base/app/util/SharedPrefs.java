package base.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvodor.util.ConfigUtil;

/**
 * The app's key-value settings (login state, ids, counters), one SharedPreferences file. init
 * must run once before use; without it the running application is used.
 */
public class SharedPrefs {

    private static final String FILE_NAME = "app_prefs";

    private static SharedPreferences prefs;

    public static synchronized void init(Context context) {
        if (prefs == null && context != null) {
            prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Drops the loaded settings instance and opens the file again from context.
     */
    public static synchronized void removeSharedPrefs(Context context) {
        prefs = null;
        init(context != null ? context : ConfigUtil.getAppContext());
    }

    private static synchronized SharedPreferences prefs() {
        if (prefs == null) {
            init(ConfigUtil.getAppContext());
        }
        if (prefs == null) {
            throw new IllegalStateException("SharedPrefs.init was not called");
        }
        return prefs;
    }

    public static String getString(String key, String defValue) {
        Object value = prefs().getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return get(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return get(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * The value stored under key, as the type of defValue; defValue when there is none or it
     * cannot be read as that type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defValue) {
        Object value = prefs().getAll().get(key);
        if (value == null) {
            return defValue;
        }
        if (defValue == null || defValue.getClass().isInstance(value)) {
            return (T) value;
        }
        String text = String.valueOf(value).trim();
        try {
            if (defValue instanceof String) {
                return (T) text;
            } else if (defValue instanceof Integer) {
                return (T) Integer.valueOf(text);
            } else if (defValue instanceof Long) {
                return (T) Long.valueOf(text);
            } else if (defValue instanceof Float) {
                return (T) Float.valueOf(text);
            } else if (defValue instanceof Boolean) {
                return (T) Boolean.valueOf(text);
            }
        } catch (NumberFormatException e) {
            // stored under another type
        }
        return defValue;
    }

    /**
     * Stores value under its own type: Integer, Long, Float, Boolean, else as text.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
