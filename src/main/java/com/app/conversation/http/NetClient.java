/*
 * Holds process-wide network settings and builds Retrofit instances from them. The static fields
 * store the base URL, the RSA private key, an optional logging interceptor and an optional preset
 * client. The singleton only owns the BaseInterceptor, which collects the headers set through
 * addHeader.
 */
package com.app.conversation.http;

import com.app.conversation.http.convert.CustomGsonConverterFactory;
import com.app.conversation.http.encrypt.SecrecyRSAUtil;

import java.io.InputStream;
import java.security.PrivateKey;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class NetClient {
    private static String sUrl;
    private static OkHttpClient sHttpClient = null;
    private static PrivateKey privateKey;
    private static Interceptor logInterceptor;

    private BaseInterceptor interceptor = new BaseInterceptor();

    private NetClient() {

    }

    public static NetClient getInstance() {
        // The holder class is first loaded on this call, which lazily creates the single instance,
        // and the JVM makes that creation thread-safe.
        return NetClientHolder.instance;
    }

    private static class NetClientHolder {
        public final static NetClient instance = new NetClient();
    }

    public static void init(String url, InputStream keyInputStream) {
        initUrl(url);
        initEncryptKey(keyInputStream);

    }

    public static void initUrl(String url) {
        sUrl = url;
    }

    public static void initEncryptKey(InputStream keyInputStream) {
        // Only the first successful load is kept and later streams are ignored. A failed load
        // leaves the key null, so a later call can try again.
        if (privateKey == null) {
            try {
                privateKey = SecrecyRSAUtil.loadPrivateKey(keyInputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setLogEnable(boolean isDebug) {
        // Passing false does not clear an interceptor that an earlier call installed.
        if (isDebug) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            logInterceptor = logging;
        }
    }

    public static void setLogInterceptor(Interceptor logInterceptor) {
        NetClient.logInterceptor = logInterceptor;
    }

    public static Retrofit getRetrofit() {
        return getRetrofit(sUrl);
    }

    private static Retrofit.Builder getDefaultBuilder(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(CustomGsonConverterFactory.create());
    }

    public static Retrofit getRetrofit(String url) {
        // With no preset client, a new OkHttpClient is built on every call. The log interceptor is
        // added before BaseInterceptor, so it sees each request before those headers are added.
        if (sHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (logInterceptor != null) {
                builder.addInterceptor(logInterceptor);
            } else {
                builder.addInterceptor(new LogInterceptor());
            }
            builder.addInterceptor(getInstance().interceptor);
            return getDefaultBuilder(url).client(builder.build()).build();
        } else {
            // A client supplied through setHttpClient is used as it is, so headers stored with
            // addHeader reach requests only if that client has its own BaseInterceptor.
            return getDefaultBuilder(url).client(sHttpClient).build();
        }


    }

    public static PrivateKey getPrivateKey() {
        return privateKey;
    }

    @Deprecated
    public static void setHttpClient(OkHttpClient client) {
        sHttpClient = client;
    }

    /**
     * These headers are stored in the shared BaseInterceptor, so they apply to every later request
     * made through a client that uses it.
     */
    public static void addHeader(String key, String value) {
        getInstance().interceptor.addHeader(key, value);
    }

    public static void removeHeader(String key) {
        getInstance().interceptor.removeHeader(key);
    }
}
