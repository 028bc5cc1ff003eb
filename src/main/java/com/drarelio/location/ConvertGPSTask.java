/*
 * An AsyncTask that runs convert on a background thread with the given Location arguments and
 * hands its result, cast to String, to handleResult on the main thread, which passes it to
 * AsyncTask's default onPostExecute.
 */
package com.drarelio.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import java.util.Arrays;

import com.drarelio.location.device.LocationLogger;

/**
 * Callers must pass Location arguments to execute, because doInBackground copies the arguments into
 * Location[].
 */
public class ConvertGPSTask extends AsyncTask {
	
	private final static LocationLogger LOG = new LocationLogger("ConvertGPSTask");

	LocationCallback callback; 
	/**
	 * Passed through unchanged to the callback as its correctLocType argument.
	 */
	boolean correctLocType;
	
	LocaterType locaterType = LocaterType.GOOGLE;
	
	public ConvertGPSTask(LocationCallback callback, boolean status, LocaterType locType) {
		this.callback = callback;
		this.correctLocType = status;
		this.locaterType = locType;
	}
	
    @Override  
    protected void onPostExecute(Object result) {  
    	handleResult((String)result);
    } 

    @Override    
    protected Object doInBackground(Object... paras) {    
    	return this.convert(Arrays.copyOf(paras, paras.length, Location[].class));
    }  
    
    /**
     * Always returns null; the callback fires, with RESULT_CODE_FAILED, only if constructing the
     * GPS-provider Location throws.
     */
    protected String convert(Location ...params) {  
        try {
        	new Location(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            LOG.error(e);
    		callback.onLocation(null, correctLocType, ResultCode.RESULT_CODE_FAILED, locaterType);
        }  
        return null;  
    } 
    
    protected void handleResult(String result) {
    	super.onPostExecute(result);  
    }
}
