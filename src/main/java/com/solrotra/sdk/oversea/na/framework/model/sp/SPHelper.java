/*
 * Thin wrapper over one named private SharedPreferences file. Every write goes through a single
 * Editor created in the constructor and is applied at once, so each put, remove or clear is saved
 * on its own asynchronously. Reads go straight to the preferences object.
 */
package com.solrotra.sdk.oversea.na.framework.model.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SPHelper {

  private final SharedPreferences prefs;
  private final SharedPreferences.Editor editor;


  public SPHelper(Context context, String name) {
    prefs = context.getSharedPreferences(name,
                                         Context.MODE_PRIVATE); // Context.MODE_PRIVATE 定义文件的操作模式为私有的，只有创建了该文件的程序才可以访问它
    // The editor is created once and reused for every later write.
    editor = prefs.edit();
    editor.apply();
  }

  public static SPHelper newInstance(Context context, String name) {
    return new SPHelper(context, name);
  }

  /**
   * 根据key 移除
   */
  public void remove(String key) {
    editor.remove(key).apply();
  }

  public void clear() {
    // Removes every key in this file, not only those written through this helper.
    editor.clear().apply();
  }

  /**
   * 查询某个key是否存
   */
  public boolean contains(String key) {
    return prefs.contains(key);
  }

  /**
   * 返回所有键值对
   */
  public Map<String, ?> getAll() {
    return prefs.getAll();
  }

  public void put(String key, String value) {
    editor.putString(key, value).apply();
  }

  public void put(String key, int value) {
    editor.putInt(key, value).apply();
  }

  public void put(String key, long value) {
    editor.putLong(key, value).apply();
  }

  public void put(String key, float value) {
    editor.putFloat(key, value).apply();
  }

  public void put(String key, boolean value) {
    editor.putBoolean(key, value).apply();
  }

  public void put(String key, Set<String> value) {
    editor.putStringSet(key, value).apply();
  }

  /**
   * The one-argument getters fall back to null, -1, -1L, -1f or false, so a stored -1 or false
   * looks the same as a missing key; use contains to tell them apart.
   */
  public String getString(String key) {
    return getString(key, null);
  }

  public int getInt(String key) {
    return getInt(key, -1);
  }

  public long getLong(String key) {
    return getLong(key, -1L);
  }

  public float getFloat(String key) {
    return getFloat(key, -1f);
  }

  public boolean getBoolean(String key) {
    return getBoolean(key, false);
  }

  public Set<String> getStringSet(String key) {
    return getStringSet(key, null);
  }

  public String getString(String key, String defaultValue) {
    return prefs.getString(key, defaultValue);
  }

  /**
   * Reading a key that was stored with a different type throws ClassCastException from
   * SharedPreferences.
   */
  public int getInt(String key, int defaultValue) {
    return prefs.getInt(key, defaultValue);
  }

  public long getLong(String key, long defaultValue) {
    return prefs.getLong(key, defaultValue);
  }

  public float getFloat(String key, float defaultValue) {
    return prefs.getFloat(key, defaultValue);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return prefs.getBoolean(key, defaultValue);
  }

  public Set<String> getStringSet(String key, Set<String> defaultValue) {
    return prefs.getStringSet(key, defaultValue);
  }
}
