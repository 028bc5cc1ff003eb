package com.talvetra.momo.sdk.http;

import java.util.Map;

/**
 * Http 客户端接口
 */
public interface HttpPoster {

	/**
	 * Post请求，用此接口
	 * @param requestUrl
	 * @param map
	 * @return
	 * @throws java.lang.Exception
	 */
	String doPost(String requestUrl, Map<String, String> map) throws Exception;
	
	/**
	 * Post请求，用此接口
	 * @param requestUrl
	 * 		请求URL
	 * @param map
	 * 		请求参数
	 * @param headMap
	 * 		头信息
	 * @return
	 * @throws java.lang.Exception
	 */
	String doPost(String requestUrl, Map<String, String> map, Map<String, String> headMap) throws Exception;
}
