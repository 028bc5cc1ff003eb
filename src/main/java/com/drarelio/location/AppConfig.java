/*
 * Holds process-wide location settings as static fields of Settings and converts four of them to
 * and from JSON; updateInterval is neither written nor read there.
 */
package com.drarelio.location;

import android.text.TextUtils;

import com.drarelio.location.device.LocationLogger;

import org.json.JSONObject;

public class AppConfig {
	
	private final static LocationLogger LOG = new LocationLogger("AppConfig");
	
	
	
	/**
	 * All fields are static, so every Settings instance shares one set of values.
	 */
	public static class Settings {
		public static long updateInterval = 60;
		public static long scanSpan = 60;
		public static long expiredTerm = 300; 
		public static int controllerVersion = 0;
		
		/**
		 * Defaults to ALL, stored as its code 203.
		 */
		public static int locaterType = LocaterType.ALL.getCode();
		
		public Settings() {
		}
		
		/**
		 * Returns an empty string, after logging, if building the JSON fails.
		 */
		public static String toJson() {
			JSONObject jo = new JSONObject();
			String ret = "";
			try {
				jo.put("expired_term", expiredTerm);
				jo.put("scan_span", scanSpan);
				jo.put("controller_version", controllerVersion);
				jo.put("locater_type", locaterType);
				
				ret = jo.toString();
			} catch(Throwable e){
				LOG.error(e);
			}
			return ret;
		}
		
		/**
		 * Writes the parsed values into the static fields, not into the returned instance, so
		 * every Settings sees them; null or empty text and missing keys keep the current values,
		 * and unparsable text is logged with no field changed.
		 */
		public static Settings fromJson(String jsontext) {
			Settings settings = new Settings();
			if(TextUtils.isEmpty(jsontext)) {
				return settings;
			}
			
			try {
				JSONObject jo = new JSONObject(jsontext);
				expiredTerm = jo.optLong("expired_term", expiredTerm);
				scanSpan = jo.optLong("scan_span", scanSpan);
				controllerVersion = jo.optInt("controller_version", controllerVersion);
				locaterType = jo.optInt("locater_type", locaterType);
			} catch (Throwable e) {
				LOG.error(e);
			}
			return settings;
		}
		
		public static void setExpiredTerm(long et) {
			expiredTerm = et;
		}
		
		public static void setScanSpan(long ss) {
			scanSpan = ss;
		}
		
		public static void setLocaterType(int locaterType) {
			Settings.locaterType = locaterType;
		}
	}



}
