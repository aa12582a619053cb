package com.ixretor.phoneapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable objects by key, written with ObjectOutputStream and kept as Base64 in a
 * private SharedPreferences file.
 */
public class ObjectStore {

    private SharedPreferences preferences;

    public ObjectStore(Context context) {
        preferences = context.getSharedPreferences("objectstore", Context.MODE_PRIVATE);
    }

    /**
     * null removes the key. An object that cannot be serialized is logged and the stored value
     * stays as it was.
     */
    public void saveObject(Object object, String key) {
        if (object == null) {
            preferences.edit().remove(key).commit();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (IOException e) {
            DebugLog.logError("ObjectStore cannot save " + key + ": " + e);
        }
    }

    /**
     * The stored object, or null when there is none or it cannot be read back.
     */
    public Object loadObject(String key) {
        String data = preferences.getString(key, null);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            DebugLog.logError("ObjectStore cannot load " + key + ": " + e);
            return null;
        }
    }
}
