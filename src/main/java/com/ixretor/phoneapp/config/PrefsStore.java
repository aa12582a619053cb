/*
 * Wraps one private SharedPreferences file named "daxiao" with an untyped get and a put that picks
 * the typed setter from the value's runtime class. Each put writes and commits immediately.
 */
package com.ixretor.phoneapp.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * PrefsStore类用于以键值对的形式保存数据
 */
public class PrefsStore {
    //上下文对象
    private Context context;
    //SharedPreferences对象
    private SharedPreferences preferences;

    public PrefsStore(Context context) {
        this.context = context;
        //SharedPreferences对象的初始化
        preferences = context.getSharedPreferences("daxiao", Context.MODE_PRIVATE);
    }

    /**
     * 查找指定键名的值，不存在时返回null
     */
    public Object get(String key) {
        // getAll builds the full key-value map on every call. A missing key gives null through the
        // map's get.
        return preferences.getAll().get(key);
    }


    /**
     * 按键名保存值
     */
    public void put(String key, Object value) {
        //Editor对象的初始化
        SharedPreferences.Editor editor = preferences.edit();
        //保存值
        if (value instanceof Boolean) {
            // Only Boolean, Float, Integer, Long, Set and String match a branch. Any other value,
            // such as a Double or null, writes nothing, yet the commit below still runs.
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Set) {
            // The Set is cast without checking its element type.
            editor.putStringSet(key, (Set<String>) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        //提交数据
        editor.commit();
    }

}
