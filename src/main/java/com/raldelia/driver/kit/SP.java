/*
 * Static helpers over one private SharedPreferences file, looked up again from the given context
 * on each call. Writes use apply, so they reach disk asynchronously while later reads in the same
 * process already see the new values.
 */
package com.raldelia.driver.kit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储(SharedPreferences，文件名 "app")
 */
public class SP {

    private static final String NAME = "app";

    /**
     * Key names shared by every caller, and Http and TcpClient both read USER_TOKEN through them.
     */
    public interface Key {
        String USER_TOKEN = "user_token";
        String USER_ID = "user_id";
        String USER_NAME = "user_name";
        String USER_AVATAR = "user_avatar";
        String USER_MOB = "user_mob";
        String LAST_USER = "last_user";
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every key, the token included, so the next request and push connection send an empty
     * token.
     */
    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }
}
