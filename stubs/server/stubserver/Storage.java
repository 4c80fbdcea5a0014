package stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Object storage as the Aliyun OSS Android SDK 2.9.5 reaches it. For an endpoint host that is
 * neither an aliyuncs.com name nor an IP address the SDK puts the object key straight after the
 * host (https://localhost:port/key, CNAME style), while it still signs "/bucket/key". This takes
 * its PUT and DELETE, checking the STS token and the V1 signature, and serves each object back
 * with GET at any of the server's roots, so the soft config's vdomain plus a key shows it.
 * <p>
 * It also makes the TLS certificate (a root made at start and a localhost certificate it signs)
 * and the run's trust in it: a trust store file holding the JVM's own trusted roots plus this
 * root, set as javax.net.ssl.trustStore. The SDK checks host names through
 * HttpsURLConnection.getDefaultHostnameVerifier(), which on a desktop JVM refuses every name; on
 * Android it is OkHostnameVerifier, so that is what this sets as the JVM's default.
 */
final class Storage {
    /** One root and host certificate per JVM, so that every server started in a run is trusted. */
    private static HandshakeCertificates serverCertificates;
    private static File trustStore;

    Storage() throws Exception {
        synchronized (Storage.class) {
            if (serverCertificates == null) {
                HeldCertificate root = new HeldCertificate.Builder()
                        .certificateAuthority(0).commonName("Conversation stub server root").build();
                HeldCertificate host = new HeldCertificate.Builder()
                        .signedBy(root).commonName("localhost")
                        .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build();
                trustStore = writeTrustStore(root.certificate());
                serverCertificates = new HandshakeCertificates.Builder().heldCertificate(host, root.certificate()).build();
            }
        }
    }

    File trustStore() {
        return trustStore;
    }

    private static File writeTrustStore(X509Certificate root) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        int i = 0;
        for (TrustManager tm : tmf.getTrustManagers())
            if (tm instanceof X509TrustManager x)
                for (X509Certificate c : x.getAcceptedIssuers()) ks.setCertificateEntry("jvm-" + i++, c);
        ks.setCertificateEntry("conversation-stub-root", root);
        File f = File.createTempFile("stub-server-trust", ".p12");
        f.deleteOnExit();
        try (OutputStream out = new FileOutputStream(f)) {
            ks.store(out, "changeit".toCharArray());
        }
        return f;
    }

    /** Makes this run trust the server's certificate and check host names as Android does. */
    void trustInThisJvm() {
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HostnameVerifier current = HttpsURLConnection.getDefaultHostnameVerifier();
        if (current.getClass().getName().startsWith("javax.net.ssl.") || current.getClass().getName().startsWith("sun."))
            HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }

    SSLSocketFactory sslSocketFactory() {
        setUpJdkTls();
        return serverCertificates.sslSocketFactory();
    }

    private static boolean jdkTlsReady;

    /**
     * MockWebServer serves TLS with the JDK's own classes, which set up their named EC groups once
     * per JVM through the first security provider; under Robolectric that is Conscrypt, which takes
     * no binary-field curve, so the first server-side TLS connection would fail. They are set up
     * here, with Conscrypt set aside for the moment, before any connection.
     */
    private static synchronized void setUpJdkTls() {
        if (jdkTlsReady) return;
        Provider first = Security.getProviders()[0];
        boolean conscrypt = first.getName().equals("Conscrypt");
        if (conscrypt) Security.removeProvider(first.getName());
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            context.createSSLEngine();
            jdkTlsReady = true;
        } catch (Exception e) {
            throw new IllegalStateException("cannot set up TLS", e);
        } finally {
            if (conscrypt) Security.insertProviderAt(first, 1);
        }
    }

    /**
     * Only single PUT uploads reach storage; a multipart upload, which OSS starts with a POST
     * carrying ?uploads, goes on to the API routing here instead.
     */
    MockResponse put(Store store, RecordedRequest req, String key) {
        MockResponse denied = check(store, req, key);
        if (denied != null) return denied;
        Store.StoredObject o = new Store.StoredObject();
        // The body is not compared with Content-MD5 here, unlike OSS, which answers InvalidDigest
        // when they differ.
        o.data = req.getBody().readByteArray();
        o.contentType = req.getHeader("Content-Type") == null ? "application/octet-stream" : req.getHeader("Content-Type");
        o.etag = md5(o.data);
        o.time = store.now();
        store.objects.put(key, o);
        StubServer.log("stored object " + key + " (" + o.data.length + " bytes, " + o.contentType + ")");
        return new MockResponse().setHeader("ETag", "\"" + o.etag + "\"").setHeader("x-oss-request-id", store.hex(12));
    }

    MockResponse delete(Store store, RecordedRequest req, String key) {
        MockResponse denied = check(store, req, key);
        if (denied != null) return denied;
        store.objects.remove(key);
        return new MockResponse().setResponseCode(204).setHeader("x-oss-request-id", store.hex(12));
    }

    static MockResponse get(Store.StoredObject o, boolean head) {
        MockResponse r = new MockResponse().setHeader("Content-Type", o.contentType).setHeader("ETag", "\"" + o.etag + "\"")
                .setHeader("Cache-Control", "max-age=3600");
        // No Last-Modified header is sent, although the object's time is kept, unlike OSS, which
        // sends one with each GET and HEAD.
        return head ? r.setHeader("Content-Length", o.data.length) : r.setBody(new Buffer().write(o.data));
    }

    /** The OSS V1 check: a live STS key, its security token, and HMAC-SHA1 over the canonical request. */
    private static MockResponse check(Store store, RecordedRequest req, String key) {
        String auth = req.getHeader("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || !auth.contains(":"))
            return error(403, "AccessDenied", "Anonymous access is forbidden", store);
        String keyId = auth.substring(4, auth.lastIndexOf(':')), signature = auth.substring(auth.lastIndexOf(':') + 1);
        Store.Oss cred = store.ossKeys.get(keyId);
        if (cred == null) return error(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist", store);
        if (!cred.token.equals(req.getHeader("x-oss-security-token")))
            return error(403, "InvalidSecurityToken", "The security token you provided is invalid", store);
        // The Date header's distance from server time is not checked here, unlike OSS, which
        // refuses a request more than 15 minutes off with RequestTimeTooSkewed.
        if (System.currentTimeMillis() / 1000 > cred.expiresAtSec)
            return error(403, "SecurityTokenExpired", "The security token you provided has expired", store);
        StringBuilder toSign = new StringBuilder(req.getMethod()).append('\n');
        TreeMap<String, String> oss = new TreeMap<>();
        for (String name : req.getHeaders().names()) {
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.startsWith("x-oss-")) oss.put(lower, req.getHeader(name).trim());
        }
        for (String h : new String[]{"Content-MD5", "Content-Type", "Date"})
            toSign.append(req.getHeader(h) == null ? "" : req.getHeader(h).trim()).append('\n');
        for (Map.Entry<String, String> e : oss.entrySet()) toSign.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        // Only /bucket/key is signed: query sub-resources such as acl or uploadId are left out,
        // unlike OSS, which appends them to the canonical resource, so a signature that includes
        // one does not match here.
        toSign.append('/').append(StubServer.BUCKET).append('/').append(key);
        if (!hmac(cred.secret, toSign.toString()).equals(signature)) {
            StubServer.log("OSS signature mismatch; string to sign was:\n" + toSign);
            return error(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided", store);
        }
        return null;
    }

    private static MockResponse error(int status, String code, String message, Store store) {
        String id = store.hex(12);
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/xml")
                .setHeader("x-oss-request-id", id)
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                        + "</Message><RequestId>" + id + "</RequestId><HostId>localhost</HostId></Error>");
    }

    private static String hmac(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
