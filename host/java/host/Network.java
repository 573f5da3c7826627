// The Android host's network set-up: Android's HttpURLConnection (OkHttp) for java.net.URL, with the app's two hosts pointed at the backend stand-in on loopback.
package host;

import backend.Backend;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.Protocol;
import okhttp3.tls.HandshakeCertificates;

/**
 * java.net.URL takes one handler factory per JVM, and Robolectric loads this class again in its own
 * class loader, so the state shared by every copy lives in system properties: the stand-in's port is
 * read on each connection, and the stand-in's certificate is one per JVM (see Backend).
 */
public final class Network {

    /** The port the app's hosts are sent to; 0 (or a stopped stand-in) refuses connections, as a server that is down. */
    public static final String PORT = "mobcheck.backend.port";
    private static final String INSTALLED = "mobcheck.network.installed";

    private Network() {
    }

    /** Installs the set-up if needed and sends the app's hosts to this stand-in, or to none when it is null. */
    public static void use(Backend backend) {
        install();
        System.setProperty(PORT, String.valueOf(backend == null ? 0 : backend.port()));
    }

    /** Installs OkHttp's URL factory once per JVM; calls from any class loader after the first do nothing. */
    public static void install() {
        synchronized (System.getProperties()) {
            if (System.getProperty(INSTALLED) != null) return;
            HandshakeCertificates trust = Backend.clientCertificates();
            OkHttpClient client = new OkHttpClient.Builder()
                    .dns(host -> Arrays.asList(Backend.HOSTS).contains(host)
                            ? Collections.singletonList(InetAddress.getByAddress(host, new byte[] {127, 0, 0, 1})) : Dns.SYSTEM.lookup(host))
                    .proxy(Proxy.NO_PROXY)
                    .socketFactory(new StandInPort())
                    .sslSocketFactory(trust.sslSocketFactory(), trust.trustManager())
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                    // No idle connections, so none outlives a stand-in that was stopped or restarted.
                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
                    .build();
            URL.setURLStreamHandlerFactory(new OkUrlFactory(client));
            System.setProperty(INSTALLED, "true");
        }
    }

    /** Sockets dialled to loopback (the app's hosts, port 443 in the URL) connect to the stand-in's current port. */
    private static final class StandInPort extends SocketFactory {

        @Override
        public Socket createSocket() throws IOException {
            Socket socket = new Socket() {
                @Override
                public void connect(SocketAddress address, int timeout) throws IOException {
                    InetSocketAddress target = (InetSocketAddress) address;
                    super.connect(target.getAddress().isLoopbackAddress() ? new InetSocketAddress(target.getAddress(), Integer.getInteger(PORT, 0)) : target, timeout);
                }
            };
            socket.setTcpNoDelay(true);
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return getDefault().createSocket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return getDefault().createSocket(host, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return getDefault().createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return getDefault().createSocket(address, port, localAddress, localPort);
        }
    }
}
