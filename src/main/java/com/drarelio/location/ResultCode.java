/*
 * Outcome codes given to location callbacks, each with an integer code that reaches the event
 * logger and error processor.
 */
package com.drarelio.location;

public enum ResultCode {

	RESULT_CODE_OK(100),
	RESULT_CODE_FAILED(101),

	RESULT_CODE_NET_DISCONNECTED(104),
	RESULT_CODE_MONI_LOCATIONSET(105),
	RESULT_CODE_CONVERT(106),
	RESULT_CODE_CANCEL(107),


	;

	/**
	 * The constructor overwrites this for every constant, so each keeps its own code.
	 */
	private int code = 101;

	private ResultCode(int code) {
		this.code = code;
	}

	/**
	 * Any integer without a case, such as 102 or 103, maps to RESULT_CODE_FAILED.
	 */
	public static ResultCode fromCode(int errorCode) {
		ResultCode resultCode;
		switch (errorCode) {

			case 100: {
				resultCode = RESULT_CODE_OK;
				break;
			}
			case 101: {
				resultCode = RESULT_CODE_FAILED;
				break;
			}
			case 104: {
				resultCode = RESULT_CODE_NET_DISCONNECTED;
				break;
			}
			case 105: {
				resultCode = RESULT_CODE_MONI_LOCATIONSET;
				break;
			}
			case 106: {
				resultCode = RESULT_CODE_CONVERT;
				break;
			}
			case 107: {
				resultCode = RESULT_CODE_CANCEL;
				break;
			}
			default: {
				resultCode = RESULT_CODE_FAILED;
			}
		}
		return resultCode;
	}

	public int getCode() {
		return code;
	}

}
