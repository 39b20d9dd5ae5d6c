package RalnoMex;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A GET over java.net. What the reply brings goes to the HttpEvents (see there); a reply status of 400 or
 * more is an HttpConnectionException. Settings (config): UserAgent, DetectThreadInterrupt (an interrupted
 * thread stops the transfer).
 */
public class HttpConnection {
    private HttpEvents events;
    private String userAgent = "";
    private boolean detectThreadInterrupt = false;
    /**
     * 1: the reply's body goes to writeBlock; 0: it is read and dropped
     */
    private int mode = 0;
    /**
     * 1: an https server's certificate goes to checkAccess
     */
    private int securityFlags = 0;

    public HttpConnection() {
        this(null);
    }

    public HttpConnection(HttpEvents events) {
        this.events = events;
    }

    /**
     * Reads ("Name") or sets ("Name=value") a setting; gives the value read, or "". Settings the connection
     * does not know read as "" and are not kept.
     */
    public String config(String request) {
        PropertyAccessor setting = new PropertyAccessor(request);
        if (setting.hasName("UserAgent")) {
            if (setting.isGet()) {
                return userAgent;
            }
            userAgent = setting.getString();
        } else if (setting.hasName("DetectThreadInterrupt")) {
            if (setting.isGet()) {
                return String.valueOf(detectThreadInterrupt);
            }
            detectThreadInterrupt = setting.getBoolean();
        }
        return "";
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSecurityFlags(int flags) {
        this.securityFlags = flags;
    }

    public void get(String url) throws HttpConnectionException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (userAgent.length() > 0) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (conn instanceof HttpsURLConnection && (securityFlags & 1) != 0 && events != null) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(checkingContext().getSocketFactory());
            }
            int status = conn.getResponseCode();
            if (events != null) {
                events.onStatus(status, conn.getResponseMessage());
                for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                    for (int i = 0; header.getKey() != null && i < header.getValue().size(); i++) {
                        events.onAttribute(header.getKey(), header.getValue().get(i));
                    }
                }
            }
            if (status >= 400) {
                throw new HttpConnectionException("HTTP error " + status + " " + conn.getResponseMessage()
                        + " from " + url);
            }
            boolean deliver = mode == 1 && events != null;
            long length = conn.getContentLengthLong();
            long done = 0;
            byte[] buffer = new byte[8192];
            InputStream in = conn.getInputStream();
            if (deliver) {
                events.onStart(1);
            }
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                if (detectThreadInterrupt && Thread.currentThread().isInterrupted()) {
                    throw new HttpConnectionException("The transfer was interrupted.");
                }
                done += n;
                if (deliver && n > 0) {
                    events.writeBlock(1, done, length > 0 ? (int) (done * 100 / length) : 0, Arrays.copyOf(buffer, n));
                }
            }
            in.close();
            if (deliver) {
                events.onEnd(1);
            }
        } catch (IOException e) {
            throw new HttpConnectionException("Cannot get " + url + ": " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * TLS whose server check is the default one, then checkAccess, which may change its verdict.
     */
    private SSLContext checkingContext() throws IOException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            final X509TrustManager standard = (X509TrustManager) factory.getTrustManagers()[0];
            X509TrustManager checking = new X509TrustManager() {
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    CertificateException failure = null;
                    try {
                        standard.checkServerTrusted(chain, authType);
                    } catch (CertificateException e) {
                        failure = e;
                    }
                    boolean[] accept = new boolean[] { failure == null };
                    events.checkAccess(chain[0].getEncoded(), chain[0].getSubjectX500Principal().getName(),
                            chain[0].getIssuerX500Principal().getName(),
                            failure == null ? "OK" : failure.getMessage(), accept);
                    if (!accept[0]) {
                        throw (failure != null) ? failure : new CertificateException("The server certificate was refused.");
                    }
                }

                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    standard.checkClientTrusted(chain, authType);
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return standard.getAcceptedIssuers();
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { checking }, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
