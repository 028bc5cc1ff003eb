/*
 * Gives each locater choice a numeric code that fromCode maps back.
 */
package com.drarelio.location;

public enum LocaterType {
	/**
	 * Declaration order differs from code order, so ordinal() does not match code: GOOGLE has
	 * ordinal 2 but code 200.
	 */
	BAIDU(201), AMAP(202), GOOGLE(200), ALL(203);
	
	private int code = 200;
	int weight = 10;
	

	LocaterType(int code) {
		this.code = code;
	}
	  
	/**
	 * Any unknown code, such as 999, falls back to ALL, the same as 203.
	 */
	public static LocaterType fromCode(int code) {
	    LocaterType type;
	    switch (code) {
        case 200:
            type = LocaterType.GOOGLE;
            break;
        case 201:
            type = LocaterType.BAIDU;
            break;
        case 202:
            type = LocaterType.AMAP;
            break;
        case 203:
            type = LocaterType.ALL;
            break;
        default:
            type = LocaterType.ALL;
            break;
        }
	    return type;
	}

	    

	public int getCode() {
	    return code;
	}
}
