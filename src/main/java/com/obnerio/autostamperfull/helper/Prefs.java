/*
 * Static wrappers over the app's default shared preferences: each call fetches them for the given
 * context, then reads one value with a default or writes one value with a commit. The static field
 * only holds the most recently fetched instance, and no method relies on its earlier value.
 */
package com.obnerio.autostamperfull.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {
	static SharedPreferences prefs;

	 /**
	  * Returns false when the key is absent; getBooleanOrDefault takes another default.
	  */
	 public static Boolean getBoolean(Context context, String key){
		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 return prefs.getBoolean(key, false);
	 }

	 public static Integer getInt(Context context, String key, int def){
		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 return prefs.getInt(key, def);
	 }

	 public static void putLong(Context context, String key, long val){
		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putLong(key, val);
		 // commit writes to storage on the calling thread before returning, and its success result
		 // is discarded.
		 editor.commit();
	 }

	 public static void putBoolean(Context context, String key, Boolean val){
		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putBoolean(key, val);
		 // putBoolean takes a primitive, so a null val throws NullPointerException while unboxing.
		 editor.commit();
	 }

	 public static void putInt(Context context, String key, Integer val){
		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putInt(key, val);
		 // Same unboxing rule: a null val throws here.
		 editor.commit();
	 }

	 public static void putString(Context context, String key, String val){
		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putString(key, val);
		 editor.commit();
	 }

	 public static long getLong(Context context, String key, long def){
		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 return prefs.getLong(key, def);
	 }
	 
	 public static Boolean getBooleanOrDefault(Context context, String key, Boolean def){
		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 return prefs.getBoolean(key, def);
	 }

	 public static String getString(Context context, String key, String def){
		 prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 return prefs.getString(key, def);
	 }

}
