/*
 * Membership record that converts to and from JSON. The svip flag travels as the integer key
 * valid, and yearSvip is not stored but derived on read.
 */
package com.talvetra.molive.sdkbridge.vip;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员信息模型
 */

public class VipInfo implements Serializable{

    public int activeLevel;

    public long expire;

    public long start;

    public int year=0;

    private boolean svip=false;
    private boolean yearSvip=false;

    
    public void setYearSvip(boolean yearSvip) {
        this.yearSvip = yearSvip;
    }

    
    public void setSvip(boolean svip) {
        this.svip = svip;
    }
    
    
    /**
     * Writes five keys; yearSvip is left out, so a round trip through fromJson recomputes it from
     * valid and year.
     */
    public JSONObject toJson(){
        JSONObject object=new JSONObject();
        try {
            object.put("expire", expire);
            object.put("start", start);
            object.put("year", year);
            object.put("active_level",activeLevel);
            object.put("valid",svip?1:0);
        }catch (JSONException e){
        }
        return object;
    }


    /**
     * Missing keys read as 0, so a record without valid is not svip.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
        expire=jsonObject.optLong("expire", 0);
        start=jsonObject.optLong("start", 0);
        year=jsonObject.optInt("year",0);
        activeLevel=jsonObject.optInt("active_level", 0);
        // Only exactly 1 counts; for example valid 2 gives false.
        svip=jsonObject.optInt("valid",0)==1;
        // Example: valid 1 with year 0 gives false, and with year 1 gives true. The setters above
        // change either flag without this check.
        yearSvip=svip && year>0;
    }
    
    public boolean isSvip() {
        return svip;
    }
    
    public boolean isYearSvip() {
        return yearSvip;
    }

    
}
