/*
 * Stores and reads single values in the private "user_info" SharedPreferences file. The typed put
 * or get is picked from the runtime type of the value, or of the default when reading. Writes go
 * through EditorApplier, which uses apply() when reflection finds it and commit() otherwise.
 */
package com.cysano.adadapter.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 用户偏好设置工具类
 */
public class PrefsUtils {

    public static void putValue(Context ctx, String name, Object value) {
        SharedPreferences sp = ctx.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if (value instanceof String) {
            edit.putString(name, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(name, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(name, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(name, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(name, (Long) value);
        } else {
            // Any other type, such as Double, is stored as its toString() text and reads back only
            // as a String. A null value throws NullPointerException at this line.
            edit.putString(name, value.toString());
        }
        EditorApplier.applyOrCommit(edit);
    }

    /**
     * 获取对应的值
     *
     * @param defaultValue 不传值或其它非基本类型则不可获取
     *
     */
    public static Object getValue(Context ctx, String key, Object defaultValue) {
        SharedPreferences sp = ctx.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Object obj = null;
        // The default's type picks the getter. For example, reading a key stored as a String with
        // an Integer default throws ClassCastException. A null default, or one of any other type,
        // returns null without reading.
        if (defaultValue instanceof String) {
            obj = sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            obj = sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            obj = sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            obj = sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            obj = sp.getLong(key, (Long) defaultValue);
        }
        return obj;
    }

    /**
     * Writes editor changes with apply() when it is available,
     * otherwise falls back to commit().
     */
    private static class EditorApplier {

        /**
         * Looked up once, when EditorApplier is first used, and left null if Editor has no
         * apply().
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        /**
         * apply() saves in the background, while commit() blocks until the file is written. Any
         * reflection failure falls through to commit(), so the edit is still saved.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return; // success
                }
            } catch (IllegalArgumentException e) {
                // fall through
            } catch (IllegalAccessException e) {
                // fall through
            } catch (InvocationTargetException e) {
                // fall through
            }
            editor.commit();
        }
    }

}
