/*
 * Contract for the HTTP client plugged into HttpRequestManager: GET and POST returning bytes or
 * text, plus a file upload. The byte-returning variants are marked deprecated, leaving the String
 * methods as the current ones.
 */
package talvetra.com.mklibrary.core.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public interface HttpRequester {

	@Deprecated
	public byte[] getBytes(String urlString, Map<String, String> data, HashMap<String, String> header) throws Exception;

	@Deprecated
	public byte[] postBytes(String urlString, Map<String,String> data, Map<String, String> header) throws Exception;

	public String getString(String urlString, Map<String, String> data, HashMap<String, String> header) throws Exception;

	public String postString(String urlString, Map<String,String> data, Map<String, String> header) throws Exception;

	public void uploadFile(String urlString, File file, Map<String, String> data, Map<String, String> header) throws Exception;
}
