/*
 * Sends a map as a URL-encoded form POST body and returns the response body as UTF-8 text. The
 * two-argument doPost is the three-argument one with no extra headers. Fields are joined in the
 * map's iteration order. The connection is disconnected in finally, also when writing, reading or
 * the status check throws.
 */
package com.talvetra.momo.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST over HttpURLConnection; a status other than 2xx throws with the body as message.
 */
public class HttpClient implements HttpPoster {
    private static final int TIMEOUT_MS = 15000;

    @Override
    public String doPost(String requestUrl, Map<String, String> map) throws Exception {
        return doPost(requestUrl, map, null);
    }

    @Override
    public String doPost(String requestUrl, Map<String, String> map, Map<String, String> headMap) throws Exception {
        StringBuilder form = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value becomes an empty field. For example, {a: "x y", b: null} encodes as
                // a=x+y&b=.
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Caller headers are set after this line, so a Content-Type key in headMap replaces
            // this one.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headMap != null) {
                for (Map.Entry<String, String> e : headMap.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Codes below 400 are read from the input stream and others from the error stream,
            // which may be null and then yields an empty body.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = in == null ? "" : read(in);
            // Only 2xx returns. For example, a 204 returns its body, while a 302 or a 500 throws
            // an IOException such as "HTTP 500: <body>".
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + ": " + body);
            }
            return body;
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        // Decoding after the whole body is buffered keeps a multibyte UTF-8 character from being
        // split across 4096-byte reads.
        return buf.toString("UTF-8");
    }
}
