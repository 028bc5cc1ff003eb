/*
 * Forwards app statistics and errors to Crashlytics and its Answers event API through a lazily
 * created singleton. Named events pass through trackEvent to sendEvent, which copies each
 * ContentValues entry into a custom attribute, keeping strings and integers as they are and
 * sending anything else as text; trackContentEvent does the same for content views. setUserInfo
 * attaches the user and a device snapshot to crash reports. sendEvent, trackContentEvent,
 * setUserInfo and reportThrowable drop any exception thrown while reporting.
 */
package com.talvetra.honeyapp.statistic.event;

import android.content.ContentValues;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.foundation.util.DeviceId;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.preferences.AppPreferences;
import com.talvetra.molive.account.UserManager;

import java.util.Set;

public class EventReporter {
	private EventReporter() {
	}

	/**
	 * The holder class loads on first call, so the instance is created lazily with no explicit
	 * lock.
	 */
	public final static EventReporter getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Only names from EventNames are sent; any other name passes the switch with no effect, and a
	 * null name throws NullPointerException from the string switch.
	 */
	public void trackEvent(String event, ContentValues contentValues, Object... params) {
		switch (event) {
		case EventNames.EVENT_APP_LAUNCH:
			sendEvent(EventNames.EVENT_APP_LAUNCH, contentValues);
			break;

		case EventNames.EVENT_APP_EXIT:
			sendEvent(EventNames.EVENT_APP_EXIT, contentValues);
			break;
		case EventNames.EVENT_APP_ACTIVATE:
			sendEvent(EventNames.EVENT_APP_ACTIVATE, contentValues);
			break;

		case EventNames.EVENT_APP_UPDATE:
			sendEvent(EventNames.EVENT_APP_UPDATE, contentValues);
			break;

		case EventNames.EVENT_MARKET_STATE:
			sendEvent(EventNames.EVENT_MARKET_STATE, contentValues);
			break;

		case EventNames.EVENT_VERSION_STAT:
			sendEvent(EventNames.EVENT_VERSION_STAT, contentValues);
			break;

		case EventNames.EVENT_LOGOUT_STAT:
			sendEvent(EventNames.EVENT_LOGOUT_STAT, contentValues);
			break;

		case EventNames.EVENT_LOGIN_STAT:
			sendEvent(EventNames.EVENT_LOGIN_STAT, contentValues);
			break;

		}
	}

	/**
	 * A null contentValues throws inside the try and is dropped, so no event is sent.
	 */
	public void sendEvent(String yourEventName, ContentValues contentValues) {
		try {
			Set<String> sets = contentValues.keySet();
			// Each build reports under its own name, e.g. Event_App_Launch with build 120 becomes
			// Event_App_Launch120.
			CustomEvent event = new CustomEvent(yourEventName + DeviceInfoUtil.getAppBuildNumber());
			Object value;
			for(String key : sets){
				value = contentValues.get(key);
				// Strings and Integers keep their type; anything else, including Long, Boolean and
				// null, is sent as String.valueOf text, so Boolean true becomes "true".
				if(value instanceof String){
					event.putCustomAttribute(key, (String)contentValues.get(key));
				}else if(value instanceof Integer){
					event.putCustomAttribute(key,(Integer)contentValues.get(key));
				}else{
					event.putCustomAttribute(key,String.valueOf(contentValues.get(key)));
				}
			}
			Answers.getInstance().logCustom(event);
			// Set only after logCustom returns without throwing.
			AppPreferences.putBoolean("KEY_REPORT_FIRST_LAUNCH_OK", true);
		} catch (Exception e) {
		}
	}

	public void reportThrowable(Throwable throwable) {
		try {
			// Wraps the given throwable, so the logged exception has it as its cause.
			Throwable wrapper = new Throwable(throwable);
			Crashlytics.logException(wrapper);
		} catch (Exception e) {
		}
	}

	public void reportError(Throwable throwable) {
		reportThrowable(throwable);

	}
	
	/**
	 * Uses the same attribute conversion as sendEvent on a content-view event; a null
	 * contentValues stops before anything is logged.
	 */
	public void trackContentEvent(String contentName, String contentType, String contentId, ContentValues contentValues) {
		try {
			ContentViewEvent event = new ContentViewEvent();
	        event.putContentName(contentName);
	        event.putContentType(contentType);
	        event.putContentId(contentId);
			Set<String> sets = contentValues.keySet();
			Object value;
			for(String key : sets){
				value = contentValues.get(key);
				if(value instanceof String){
					event.putCustomAttribute(key, (String)contentValues.get(key));
				}else if(value instanceof Integer){
					event.putCustomAttribute(key,(Integer)contentValues.get(key));
				}else{
					event.putCustomAttribute(key,String.valueOf(contentValues.get(key)));
				}
			}

	        Answers.getInstance().logContentView(event);
        } catch (Exception e) {
    
        }
    }
    
    /**
     * Sets the user id and name first, then gathers device values and copies each one to a
     * Crashlytics key. An exception while gathering means no device keys are set, though the user
     * id and name already are.
     */
    public void setUserInfo (String uid, String nick) {
    	try {
	        Crashlytics.setUserIdentifier(uid);
	        Crashlytics.setUserName(nick);
			ContentValues contentValues = new ContentValues();
			contentValues.put("Cellid",DeviceInfoUtil.getCellId());//Integer
			contentValues.put("DeviceId",DeviceId.getDeviceId());
			contentValues.put("UserAgent",DeviceInfoUtil.getHoneyUserAgent());
			contentValues.put("WebUserAgent",DeviceInfoUtil.buildWebViewUserAgent());
			contentValues.put("VersionName",DeviceInfoUtil.getVersionName());
			contentValues.put("VersionCode",DeviceInfoUtil.getAppBuildNumber());//Integer
			contentValues.put("MarketSource",DeviceInfoUtil.getDeviceUuid());
			contentValues.put("OSVersion",DeviceInfoUtil.getOsVersion());
			contentValues.put("SDKVersion",DeviceInfoUtil.getSdkVersion());//Integer
			contentValues.put("SystemLanguage",DeviceInfoUtil.getLanguageCode());
			contentValues.put("SystemCountry",DeviceInfoUtil.getCountryCode());
			contentValues.put("NetWorkType",DeviceInfoUtil.getNetworkTypeName());
			contentValues.put("NetWorkStatus",DeviceInfoUtil.getNetworkTypeCode());//Integer
			contentValues.put("NetType",DeviceInfoUtil.getActiveNetworkType());//Integer
			contentValues.put("MobileNetType",DeviceInfoUtil.getTelephonyNetworkType());//Integer
			// Float and Long values take the else branch below and are stored as text.
			contentValues.put("ScreenDensity",DeviceInfoUtil.getDensity());//Float
			contentValues.put("ScreenHeight",DeviceInfoUtil.getScreenHeight());//Integer
			contentValues.put("ScreenWidth",DeviceInfoUtil.getScreenWidth());//Integer
			contentValues.put("Modle",DeviceInfoUtil.getDeviceModel());
			contentValues.put("Baseband",DeviceInfoUtil.getBasebandVersion());
			contentValues.put("Brand",DeviceInfoUtil.getDeviceBrand());
			contentValues.put("BSSID",DeviceInfoUtil.getWifiBssid());
			contentValues.put("IMEI",DeviceInfoUtil.getImei());
			contentValues.put("IMSI",DeviceInfoUtil.getSimSerialNumber());
			contentValues.put("PackageName",DeviceInfoUtil.getPackageName());
			contentValues.put("TotalAvaileMemory",DeviceInfoUtil.getAvailableMemoryMb());//Long

			Set<String> sets = contentValues.keySet();
			Object value;
			for(String key : sets) {
				value = contentValues.get(key);
				if (value instanceof String) {
					Crashlytics.setString(key, (String) contentValues.get(key));
				} else if (value instanceof Integer) {
					Crashlytics.setInt(key, (Integer) contentValues.get(key));
				} else {
					Crashlytics.setString(key, String.valueOf(contentValues.get(key)));
				}
			}
        } catch (Exception e) {
      
        }
    }

    public void reportException(Throwable t) {
    	// The Answers event is logged only when a user id is present; the exception goes to
    	// Crashlytics either way.
    	if (StringUtils.isNotEmpty((CharSequence) UserManager.getInstance().getUserId())) {
			CustomEvent eventAttributes = new CustomEvent("Honey_Exception");
			eventAttributes.putCustomAttribute("user_id", UserManager.getInstance().getUserId());
			if (t != null && StringUtils.isNotEmpty((CharSequence) t.getMessage())) {
				eventAttributes.putCustomAttribute("msg", t.getMessage());
			}
			Crashlytics.getInstance().answers.logCustom(eventAttributes);
		}

		Crashlytics.logException(t);
    }

    /**
     * Adds the user id only when one is known; the name is used as given, without the build suffix
     * that sendEvent adds.
     */
    public void trackNamedEvent(String eventName) {
		CustomEvent attributes = new CustomEvent(eventName);
		if (StringUtils.isNotEmpty((CharSequence) UserManager.getInstance().getUserId())) {
			attributes.putCustomAttribute("user_id", UserManager.getInstance().getUserId());
		}
		Answers.getInstance().logCustom(attributes);
	}
    
    public void trackAppUpdate(String newVersionLink) {
        // Goes through trackEvent, so the reported name gets the build number suffix.
        EventReporter.getInstance().trackEvent(EventNames.EVENT_APP_UPDATE, EventValues.buildUpdateValues(newVersionLink));
    }
    
    private static class InstanceHolder {
		private static final EventReporter INSTANCE = new EventReporter();
	}
}
