/*
 * Builds an Apache HTTP client set to HTTP/1.1 and UTF-8, with plain sockets on port 80 and TLS
 * sockets on port 443 behind a thread-safe connection manager. If any setup step throws, it logs
 * the error and returns a client built from the params alone. The nested socket factory makes TLS
 * sockets from a default-initialized SSLContext and checks the host name on layered sockets. The
 * client subclass adds executeWithProxy: off Wi-Fi, it picks one of the configured proxies by its
 * state and by whether an APN proxy exists, sets it on the client's params, adds that proxy's
 * header, and then executes.
 */
package com.duowan.mobile.http;

import com.duowan.mobile.net.AddressResolver;
import com.duowan.mobile.net.ProxyHeaders;
import com.duowan.mobile.net.ProxyStatus;
import com.duowan.mobile.net.SdkConfig;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.NetworkUtils;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpClientFactory {
    /**
     * The caller's params object is changed in place and is then shared by the client, so later
     * changes to it affect this client.
     */
    public static ProxyHttpClient create(HttpParams params) {
        ProxyHttpClient client = null;
        try {
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            // An empty keystore is loaded from a null stream, because a KeyStore must be loaded
            // before use; it only satisfies the superclass constructor.
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            keystore.load(null, null);

            SSLSocketFactory factory = new TlsSocketFactory(keystore);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", factory, 443));

            // The thread-safe manager lets one client serve requests from several threads at once.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
            client = new ProxyHttpClient(ccm, params);
        } catch (Exception e) {
            Logger.e("HttpClientFactory", "Create new client fail, %s", e);

            // The fallback client keeps the version and charset already set on params, but it uses
            // DefaultHttpClient's own connection manager and schemes.
            client = new ProxyHttpClient(params);
        }

        return client;
    }

    private static final class TlsSocketFactory extends SSLSocketFactory {
        /**
         * This initializer runs after super(truststore) and before the constructor body, so its
         * NoSuchAlgorithmException is declared on the constructor.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
                UnrecoverableKeyException {
            super(truststore);

            // default trust managers validate the server's certificate chain
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException {
            // The socket comes from sslContext and not from the superclass, so the host name is
            // verified here; verify throws an IOException on a mismatch, and the socket is not
            // returned.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    public static final class ProxyHttpClient extends DefaultHttpClient {
        public ProxyHttpClient(ClientConnectionManager conman, HttpParams params) {
            super(conman, params);
        }

        public ProxyHttpClient(HttpParams params) {
            super(params);
        }

        /**
         * On Wi-Fi, no proxy is configured here, and the request runs with whatever params the
         * client already has.
         */
        public HttpResponse executeWithProxy(HttpUriRequest req) throws IOException {
            if (!NetworkUtils.isWifi()) {
                final HttpParams params = getParams();
                final SdkConfig sdkConfig = SdkConfig.getInstance();
                // The list is shuffled so that, among proxies that qualify equally, a different
                // one may be picked on each call.
                final List<ProxyStatus> statuses = AddressResolver.shuffle(sdkConfig.getProxies());
                ProxyStatus status = null;
                if (!ListUtils.isEmpty(statuses)) {
                    final boolean offNet = NetworkUtils.getApnProxy() != null;
                    int state;
                    // The first qualifying entry wins; states 101 and 201 are always skipped, and
                    // any state other than 100, 101, 200 and 201 is taken at once. For example,
                    // with no APN proxy and shuffled states [201, 100, 200], 201 and 100 are
                    // skipped and 200 is chosen.
                    for (ProxyStatus s : statuses) {
                        state = s.getState();
                        // 100 is taken only with an APN proxy, 200 only without one
                        switch (state) {
                            case 100:
                                if (offNet) {
                                    status = s;
                                    break;
                                } else {
                                    continue;
                                }
                            case 200:
                                if (!offNet) {
                                    status = s;
                                    break;
                                } else {
                                    continue;
                                }
                            case 101:
                            case 201:
                                continue;
                            default:
                                status = s;
                                break;
                        }

                        // A break inside the switch leaves only the switch, so reaching this line
                        // means an entry was chosen and the loop ends; skipped entries never get
                        // here because of continue.
                        break;
                    }
                }

                if (status != null) {
                    final ProxyStatus.ProxyAddress address = status.getAddress();
                    // A proxy without a positive port is ignored, and the request then goes out
                    // with the client's current routing.
                    if (address != null && address.port > 0) {
                        final org.apache.http.HttpHost proxy = new org.apache.http.HttpHost(address.host,
                            address.port);

                        // DEFAULT_PROXY is set on the client's params, not on the request, and
                        // nothing here removes it afterwards.
                        params.setParameter(org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY, proxy);

                        ProxyHeaders provider = status.getHeaderProvider();
                        if (provider != null) {
                            // The array is read as a header name at index 0 and a value at index
                            // 1.
                            String[] header = provider.getHeaderArray();
                            req.addHeader(header[0], header[1]);
                        }
                    }
                }
            }

            return this.execute(req);
        }
    }
}
