/*
 * Builds the OkHttpClient used by the image loader. It sets up a TLS socket factory whose trust
 * checks all go to the platform's default X509 trust manager, and a hostname verifier that defers
 * to OkHttp's built-in hostname rules. Any checked exception from the JSSE setup is rethrown as a
 * RuntimeException. As a result, a failure surfaces at the first call to create(), inside the
 * image loader factory's lazy init.
 */
package com.calvivio.cainiaodaikuan.net;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class UnsafeOkHttpClient {

    public static OkHttpClient create() {
        try {
            // 创建不校验证书的TrustManager
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };

            // 使用无验证TrustManager创建SSLContext
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            sslContext.getSocketFactory();

            // 配置OkHttp
            OkHttpClient okHttpClient = new OkHttpClient();
            // 服务器证书交给系统默认的TrustManager校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the platform's default trusted
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            // This assumes the first trust manager from the default algorithm is an
            // X509TrustManager. Otherwise the cast throws ClassCastException, which is then
            // wrapped below.
            final X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext checkingContext = SSLContext.getInstance("SSL");
            // Each check is delegated to the system manager, so a chain it rejects throws
            // CertificateException and the handshake fails.
            checkingContext.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    systemTrustManager.checkClientTrusted(chain, authType);
                }
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    systemTrustManager.checkServerTrusted(chain, authType);
                }
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return systemTrustManager.getAcceptedIssuers();
                }
            }}, new SecureRandom());
            // Only sockets from checkingContext are used by this client.
            okHttpClient.setSslSocketFactory(checkingContext.getSocketFactory());
            // 校验主机名与证书相符
            okHttpClient.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Returns OkHttp's standard check that the certificate in the session covers
                    // the requested host.
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            });
            return okHttpClient;
        } catch (Exception e) {
            // The cause is kept so the original JSSE error stays visible in the stack trace.
            throw new RuntimeException(e);
        }
    }
}
