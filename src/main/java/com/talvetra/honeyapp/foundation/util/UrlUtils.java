package com.talvetra.honeyapp.foundation.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for URL
 */
public class UrlUtils {

    public static String resolveUrl(String base, String path) {
        if (path == null || path.length() == 0) {
            return path;
        }

        boolean schemeExplicit = path.contains("://") || path.matches("");
        // If this URL is already explicitly specifying a scheme, do nothing.
        if (schemeExplicit) {
            return path;
        }

        // If this URL should be absolute relative to the root domain (i.e. about:///config),
        // add everything up to the root domain from the base url and we're done.
        if (path.charAt(0) == '/') {
            int start = base.indexOf("://") + 3;
            int rootIndex = base.indexOf("/", start);
            if (rootIndex == -1) {
                return base + path;
            } else {
                return base.substring(0, rootIndex) + path;
            }
        } else {
            // Otherwise, add everything up to the last slash of the base element as this URL should be relative to the base URL.
            int lastSlash = base.lastIndexOf('/');
            while (lastSlash > 0 && path.startsWith("../")) {
                lastSlash = base.lastIndexOf('/', lastSlash - 1);
                path = path.substring(3);
            }

            return base.substring(0, lastSlash + 1) + path;
        }
    }

    /**
     * Returns true if a url parameter exists.
     * Only the query after the last '/' of the url is searched.
     *
     * @param url       The url to look for queries in.
     * @param paramName The query parameter to look for.
     * @return Whether or not there is a valid query parameter with the given name.
     */
    public static boolean hasQueryParam(String url, String paramName) {
        int queryParamIndex = url.lastIndexOf('/') + 1;
        if (queryParamIndex == -1 || queryParamIndex >= url.length()) {
            return false;
        }

        queryParamIndex = url.indexOf('?', queryParamIndex);
        while (queryParamIndex != -1) {
            queryParamIndex += 1;
            if (queryParamIndex >= url.length()) {
                return false;
            }

            int eqIndex = url.indexOf('=', queryParamIndex);
            if (eqIndex == -1) {
                return false;
            }

            String urlParam = url.substring(queryParamIndex, eqIndex);
            if (urlParam.equals(paramName)) {
                return true;
            }

            queryParamIndex = url.indexOf('&', queryParamIndex);
        }

        return false;
    }

    /**
     * Remove a query param from a given url if it exists.
     * Only the query after the last '/' of the url is searched.
     *
     * @param url        The url to operate on.
     * @param queryParam The query param to remove.
     * @return The url with the query param removed if it was present, the original url if it wasn't found.
     */
    public static String removeQueryParam(String url, String queryParam) {
        int queryParamIndex = url.lastIndexOf('/') + 1;
        if (queryParamIndex == -1 || queryParamIndex >= url.length()) {
            return url;
        }

        queryParamIndex = url.indexOf('?', queryParamIndex);
        while (queryParamIndex != -1) {
            // Skip the '?' or '&'
            queryParamIndex += 1;
            if (queryParamIndex >= url.length()) {
                return url;
            }

            int eqIndex = url.indexOf('=', queryParamIndex);
            if (eqIndex == -1) {
                return url;
            }

            String urlParam = url.substring(queryParamIndex, eqIndex);
            if (urlParam.equals(queryParam)) {
                // If the key value being replaced is the first key=value pair, we have to account for the possibility that this url has additional params.
                String firstPart = url.substring(0, queryParamIndex);
                int secondPartIndex = url.indexOf('&', queryParamIndex);
                if (secondPartIndex == -1) {
                    if (url.charAt(queryParamIndex - 1) == '&' || url.charAt(queryParamIndex - 1) == '?') {
                        // This is the last query param. Also remove the preceding '&' or '?'.
                        String trimmedUrl = url.substring(0, queryParamIndex - 1);
                        return trimmedUrl;
                    } else {
                        return firstPart;
                    }
                } else {
                    String secondPart = url.substring(secondPartIndex + 1, url.length());
                    String url2 = firstPart + secondPart;
                    return url2;
                }
            }

            queryParamIndex = url.indexOf('&', queryParamIndex);
        }

        return url;
    }

    public static Map<String, String> getQueryParams(Uri uri) {
        Map<String, String> returnParams = new HashMap<>();
        if (uri != null) {
            Set<String> queryParams = uri.getQueryParameterNames();
            for (String param : queryParams) {
                returnParams.put(param, uri.getQueryParameter(param));
            }
        }
        return returnParams;
    }

    /**
     * Adds or sets a query parameter in a given url.
     * Only the query after the last '/' of the url is searched.
     *
     * @param url        The url to operate on.
     * @param queryParam The query param key to add or replace.
     * @param value      The query param value to set.
     * @return The url with an added or modified query param.
     */
    public static String setQueryParam(String url, String queryParam, String value) {
        if (queryParam == null || value == null) {
            return url;
        }

        value = value.trim();
        if (value.length() == 0) {
            return url;
        }

        try {
            value = URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException ue) {
            // Keep the value unencoded.
        }

        int queryParamIndex = url.lastIndexOf('/') + 1;
        queryParamIndex = url.indexOf('?', queryParamIndex);
        // Append with '&' if the url already has a query, else with '?'.
        char queryOrFragment = (queryParamIndex != -1) ? '&' : '?';

        while (queryParamIndex != -1) {
            // Skip the '?' or '&'
            queryParamIndex = queryParamIndex + 1;

            int eqIndex = url.indexOf('=', queryParamIndex);
            int endIndex = url.indexOf('&', queryParamIndex);
            if (eqIndex != -1) {
                String urlParam = url.substring(queryParamIndex, eqIndex);
                if (urlParam.equals(queryParam)) {

                    if (endIndex == -1) {
                        endIndex = url.length();
                    }

                    String value2 = url.substring(eqIndex + 1, endIndex);
                    if (value2.equals(value)) {
                        return url;
                    } else {
                        url = new StringBuilder(url).replace(eqIndex + 1, endIndex, value).toString();
                        return url;
                    }
                }
            }

            queryParamIndex = endIndex;
        }

        // The url isn't specifying a query param with this key on it yet, append it.
        url = new StringBuilder(url).append(queryOrFragment).append(queryParam).append('=').append(value).toString();
        return url;
    }

    /**
     * Parse domain name from url
     */
    public static String getHost(String url) {
        String host = url;
        int index = host.indexOf("://");
        if (index != -1) {
            host = host.substring(index + 3);
        }
        index = host.indexOf("/");//may contains port
        if (index != -1) {
            host = host.substring(0, index);
        }
        return host;
    }
}
