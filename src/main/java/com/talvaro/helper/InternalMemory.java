/*
 * Wraps the app's default SharedPreferences for saving and reading single values by key. It
 * reaches them through the static TalvaRoApplication.context, so every call needs that context to
 * have been set in TalvaRoApplication.initSettings first.
 */
package com.talvaro.helper;

import android.preference.PreferenceManager;

public class InternalMemory {
	
	// Define String Pref
	
	public static String langKey="LANGUAGE";
	
	/**
	 * commit() writes to disk synchronously on the calling thread, and its success result is
	 * discarded; each overload opens its own editor.
	 */
	public static void saveData(String tag, String value){		
		PreferenceManager.getDefaultSharedPreferences(TalvaRoApplication.context)
		.edit()
		.putString(tag, value)
		.commit();	
	}
	
	public static void saveData(String tag, int value){		
		PreferenceManager.getDefaultSharedPreferences(TalvaRoApplication.context)
		.edit()
		.putInt(tag, value)
		.commit();		
	}
	
	public static void saveData(String tag, float value){		
		PreferenceManager.getDefaultSharedPreferences(TalvaRoApplication.context)
		.edit()
		.putFloat(tag, value)
		.commit();		
	}
	
	public static void saveData(String tag, boolean value){		
		PreferenceManager.getDefaultSharedPreferences(TalvaRoApplication.context)
		.edit()
		.putBoolean(tag, value)
		.commit();		
	}
	
	public static void saveData(String tag, long value){		
		PreferenceManager.getDefaultSharedPreferences(TalvaRoApplication.context)
		.edit()
		.putLong(tag, value)
		.commit();		
	}
	
	/**
	 * A missing key returns "" here, -1 for int, long and float, and false for boolean, so a
	 * stored -1 or false cannot be told apart from an absent key. Reading a key that was saved
	 * with a different type throws ClassCastException.
	 */
	public static String getStringData(String tag){
		return PreferenceManager.getDefaultSharedPreferences(TalvaRoApplication.context)
		.getString(tag, "");
	}
	
	public static int getIntData(String tag){
		return PreferenceManager.getDefaultSharedPreferences(TalvaRoApplication.context)
		.getInt(tag, -1);
	}
	
	public static long getLongData(String tag){
		return PreferenceManager.getDefaultSharedPreferences(TalvaRoApplication.context)
		.getLong(tag, -1);
	}
	
	public static float getFloatData(String tag){
		return PreferenceManager.getDefaultSharedPreferences(TalvaRoApplication.context)
		.getFloat(tag, -1f);
	}
	
	public static boolean getBooleanData(String tag){
		return PreferenceManager.getDefaultSharedPreferences(TalvaRoApplication.context)
		.getBoolean(tag, false);
	}
	
}
