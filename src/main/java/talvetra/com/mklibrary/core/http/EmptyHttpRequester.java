/*
 * HttpRequester that does no network work: the four request methods return null without using
 * their arguments, and uploadFile does nothing. Registering it through
 * HttpRequestManager.setHttpRequester makes getHttpRequester return it instead of throwing.
 */
package talvetra.com.mklibrary.core.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EmptyHttpRequester implements HttpRequester {

    @Override
    public byte[] getBytes(String url, Map<String, String> files, HashMap<String, String> header) throws Exception {
        return null;
    }

    @Override
    public byte[] postBytes(String urlString, Map<String, String> formData, Map<String, String> header) throws Exception {
        return null;
    }

    @Override
    public String getString(String url, Map<String, String> files, HashMap<String, String> header) throws Exception {
        return null;
    }

    @Override
    public String postString(String urlString, Map<String, String> formData, Map<String, String> header) throws Exception {
        return null;
    }

    @Override
    public void uploadFile(String url, File file, Map<String, String> headers, Map<String, String> params) throws Exception {

    }

}
