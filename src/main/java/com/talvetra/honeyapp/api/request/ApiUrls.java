/*
 * Builds full API URLs and keeps two static string sets; isAllowedUrl checks for exact membership
 * in one of them.
 */
package com.talvetra.honeyapp.api.request;

import com.talvetra.honeyapp.AppManager;

import java.util.HashSet;
import java.util.Set;

public class ApiUrls {

    private static final Set<String> knownUrls=new HashSet<>();
    private static final Set<String> allowedUrls=new HashSet<>();
    static{
        knownUrls.add("");


        allowedUrls.add("");
    }

    public static boolean isAllowedUrl(String url) {
        return allowedUrls.contains(url);
    }

    public static String buildApiUrl(String api) {
        // A URL is built only in honey mode and only for a path listed by
        // ApiPaths.getValidPaths(); otherwise an empty string is returned. Example: "/user/info"
        // gives the host from the honeyapp.api.host system property, or the built-in default,
        // followed by "/v1/user/info".
        if (AppManager.getInstance().isHoneyMode() && ApiPaths.getValidPaths().contains(api)) {
            StringBuffer sb = new StringBuffer();
            sb.append(System.getProperty("honeyapp.api.host", "https://api.ihani.tv"));
            sb.append("/v1");
            sb.append(api);
            return sb.toString();
        }
        return "";
    }
}
