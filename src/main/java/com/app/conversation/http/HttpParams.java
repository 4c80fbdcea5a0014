/*
 * Builds request parameters, signed request headers and a configured OkHttpClient. getHeader adds
 * common device fields to the caller's parameter map, which stay there. It then briefly adds a
 * timestamp and tokens so the MD5 signature covers them, and removes them again.
 * getHttpClientBuilder sets up TLS that checks certificates against the platform's defaults,
 * limits connections to HTTP/1.1 and verifies hostnames with OkHostnameVerifier. getHttpClient
 * adds a disk cache to that builder.
 */
package com.app.conversation.http;

import com.app.conversation.base.AppConfig;
import com.app.conversation.base.BaseApplication;
import com.app.conversation.base.VZUdid;
import com.app.conversation.constant.ParamsKey;
import com.app.conversation.http.encrypt.SecrecyMD5Util;
import com.app.conversation.utils.FyLog;
import com.app.conversation.utils.UserUtil;

import java.io.File;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.internal.tls.OkHostnameVerifier;

public class HttpParams {


    // The maps are taken as Map<String, ?> so that Kotlin maps of any value type (String, Any?, …)
    // can be passed; they are filled in place.
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getParams(Map<String, ?> baseMap, Map<String, ?> map) {
        // Returns baseMap itself when it is non-null, so the caller's map is filled in place.
        // Entries from map overwrite keys that baseMap already has.
        Map<String, Object> baseParams = (Map<String, Object>) baseMap;
        if (baseParams == null) {
            baseParams = new HashMap<>();
        }
        if (map != null) {
            baseParams.putAll(map);
        }
        return baseParams;
    }

    public static Map<String, Object> getHeader(Map<String, ?> map) {
        return getHeader(map, false);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getHeader(Map<String, ?> rawMap, boolean needRefreshToken) {
        // rawMap must be non-null and writable, since addCommonParams and the signing steps write
        // into it directly.
        Map<String, Object> map = (Map<String, Object>) rawMap;
        addCommonParams(map);

        Map<String, Object> headerMap = new HashMap<>();
        // Unix time in seconds: 1700000000123 ms becomes 1700000000. The same value goes into the
        // header and into the signed parameters, so both agree.
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        headerMap.put(ParamsKey.INSTANCE.getDialog_time(), currentTimeMillis);
        map.put(ParamsKey.INSTANCE.getRequest_time(), currentTimeMillis);
        if (needRefreshToken) {
            String refreshToken = UserUtil.INSTANCE.getRefreshToken();
            headerMap.put(ParamsKey.INSTANCE.getDialog_refresh_token(), refreshToken);
            map.put(ParamsKey.INSTANCE.getRefresh_token(), refreshToken);
        }
        headerMap.put(ParamsKey.INSTANCE.getDialog_token(), BaseApplication.getAccessToken());
        map.put(ParamsKey.INSTANCE.getAccess_token(), BaseApplication.getAccessToken());
        // The digest is taken over the map while it holds the common fields, request time, tokens
        // and caller parameters. Adding or removing a key before this line changes the signature.
        String md5 = SecrecyMD5Util.getObjectSetMD5(map.entrySet(), VersionKey.VERSION_1);
        headerMap.put(ParamsKey.INSTANCE.getDialog_key(), md5);
        // Only the time and token entries are taken back out; the device, version, device id and v
        // fields stay in the caller's map.
        map.remove(ParamsKey.INSTANCE.getRequest_time());
        map.remove(ParamsKey.INSTANCE.getRefresh_token());
        map.remove(ParamsKey.INSTANCE.getAccess_token());
        FyLog.d("header", headerMap.toString());
        return headerMap;
    }

    private static void addCommonParams(Map<String, Object> map) {
        map.put(ParamsKey.INSTANCE.getDevice(), AppConfig.DEVICE_TYPE);
        map.put(ParamsKey.INSTANCE.getVersion(), AppConfig.INSTANCE.getVERSION());
        map.put(ParamsKey.INSTANCE.getDevice_id(), VZUdid.getUdid(BaseApplication.getAppContext()));
        map.put(ParamsKey.INSTANCE.getV(), 1);
    }


    /**
     * If anything in the TLS setup throws, the plain builder created first is returned, without
     * the HTTP/1.1 limit or the custom socket factory.
     */
    public static OkHttpClient.Builder getHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            // A trust manager that checks the chain with the platform's trusted certificates.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Passing a null KeyStore to init makes the factory use the platform's default trusted
            // certificates; the first manager is cast to X509TrustManager.
            final X509TrustManager platform = (X509TrustManager) factory.getTrustManagers()[0];
            final TrustManager[] trustManagers = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(
                                java.security.cert.X509Certificate[] chain,
                                String authType) throws CertificateException {
                            platform.checkClientTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(
                                java.security.cert.X509Certificate[] chain,
                                String authType) throws CertificateException {
                            platform.checkServerTrusted(chain, authType);
                        }

                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return platform.getAcceptedIssuers();
                        }
                    }
            };

            try {
                final SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, new SecureRandom());
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                // Replaces the first builder with a new one, so any setting made on the earlier
                // builder would be lost.
                builder = new OkHttpClient.Builder().protocols(Collections.singletonList(Protocol.HTTP_1_1))
                        .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]).hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable ignored) {
        }
        return builder;
    }

    public static OkHttpClient getHttpClient() {
        // Prefers external cache storage and falls back to the internal cache directory when the
        // external one is absent or does not exist.
        File cacheDir = BaseApplication.getAppContext().getExternalCacheDir();
        if (cacheDir == null || !cacheDir.exists()) {
            cacheDir = BaseApplication.getAppContext().getCacheDir();
        }
        //50MB
        Cache cache = new Cache(new File(cacheDir, "picasso"), 1024L * 1024 * 50);
        // 1024 × 1024 × 50 = 52,428,800 bytes of cache, kept in a "picasso" subfolder.
        return getHttpClientBuilder().cache(cache).build();
    }

}
