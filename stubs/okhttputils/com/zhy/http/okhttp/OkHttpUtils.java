// Stand-in for the okhttputils wrapper (OkHttpUtils), under the names its callers use; the work is done by OkHttp 3.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/** One shared client; callbacks are delivered on the main thread. */
public class OkHttpUtils {

    private static volatile OkHttpUtils instance;
    private OkHttpClient client;

    private OkHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** A form, multipart when files are added */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** A handler of the main looper, taken anew each time (the main looper may be replaced, as under tests). */
    public Handler getDelivery() {
        return new Handler(Looper.getMainLooper());
    }

    /** Trust the given certificates (in addition to none other, as the wrapper does). */
    public void setCertificates(InputStream... certificates) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                keyStore.setCertificateEntry(Integer.toString(index++), factory.generateCertificate(certificate));
                certificate.close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            TrustManager[] managers = tmf.getTrustManagers();
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, managers, null);
            client = client.newBuilder()
                    .sslSocketFactory(context.getSocketFactory(), (X509TrustManager) managers[0])
                    .build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
