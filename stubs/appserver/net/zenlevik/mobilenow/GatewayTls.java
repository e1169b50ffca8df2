package net.zenlevik.mobilenow;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * Stands in for the gateway's TLS port on this machine (loopback), which the program reaches directly only for the
 * certificate probe before login (VpnConnectThread with verify server certificate, vpn.sdk.SocketHolder) and for the
 * web sign-in pages (WebAuthActivity; see serve). All else goes through the engine stand-in (stubs/libvpn). It serves
 * the certificate of the gateway description's tls.keystore (PKCS12, password tls.password) on tls.port: each
 * connection gets a handshake, then the sign-in page it asks for, if any.
 * The description file is the engine's: env SECURITY_GATEWAY, else stubs/libvpn/gateway.conf. Without tls.port
 * nothing is started. tls.stall_port (optional) stands for a gateway that does not answer: connections are held open
 * with no handshake, so a connect stays in its certificate probe until the user cancels it. SO_REUSEPORT lets several
 * runs on one machine share the ports (they serve the same certificate).
 */
public final class GatewayTls {
    private static SSLServerSocket server;
    /** The gateway's web sign-in welcome page (WebAuthClient takes the session cookie on reaching it). */
    public static final String WELCOME = "/prx/000/http/localhost/welcome/";

    /** Starts the server once per JVM when the gateway description names tls.port; returns the port or -1. */
    public static synchronized int start() throws Exception {
        if (server != null) return server.getLocalPort();
        String file = System.getenv("SECURITY_GATEWAY");
        String port = null, keystore = null, password = "", stall = null, cookie = null;
        try (BufferedReader in = new BufferedReader(new FileReader(file != null ? file : "stubs/libvpn/gateway.conf"))) {
            for (String line; (line = in.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (line.startsWith("#") || eq < 0) continue;
                String key = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
                if (key.equals("tls.port")) port = value;
                if (key.equals("tls.keystore")) keystore = value;
                if (key.equals("tls.password")) password = value;
                if (key.equals("tls.stall_port")) stall = value;
                if (key.equals("session.accept") && cookie == null) cookie = value;
            }
        }
        if (port == null || port.isEmpty() || keystore == null) return -1;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
        socket.setOption(StandardSocketOptions.SO_REUSEPORT, true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port)));
        server = socket;
        String signIn = cookie;
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    SSLSocket client = (SSLSocket) socket.accept();
                    Thread page = new Thread(() -> serve(client, signIn), "gateway-tls-page");
                    page.setDaemon(true);
                    page.start();
                } catch (IOException e) {
                    if (socket.isClosed()) return;
                }
            }
        }, "gateway-tls");
        accept.setDaemon(true);
        accept.start();
        if (stall != null && !stall.isEmpty()) {
            ServerSocket silent = new ServerSocket();
            silent.setOption(StandardSocketOptions.SO_REUSEPORT, true);
            silent.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(stall)));
            List<Socket> held = new ArrayList<>();
            Thread hold = new Thread(() -> {
                while (true) {
                    try {
                        held.add(silent.accept());
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "gateway-stall");
            hold.setDaemon(true);
            hold.start();
        }
        return socket.getLocalPort();
    }

    /**
     * One connection: the handshake (all the certificate probe asks), then, when the client sends an HTTP request, the
     * gateway's web sign-in (WebAuthActivity opens https://host:port): the welcome page under WELCOME, and any other page
     * redirects there setting the session cookie the web sign-in issues (the description's first session.accept value,
     * which the engine then honours).
     */
    private static void serve(SSLSocket client, String cookie) {
        try (client) {
            client.setSoTimeout(10000);
            client.startHandshake();
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine();
            if (request == null || request.split(" ").length < 2) return;
            for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) { }
            String body = "<html><body>Welcome</body></html>";
            String response = request.split(" ")[1].startsWith(WELCOME)
                    ? "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + body.length() + "\r\n"
                    : cookie == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
                    : "HTTP/1.1 302 Found\r\nLocation: " + WELCOME + "index.html\r\nSet-Cookie: " + cookie + "; Path=/\r\nContent-Length: 0\r\n";
            OutputStream out = client.getOutputStream();
            out.write((response + "Connection: close\r\n\r\n" + (response.contains(" 200 ") ? body : "")).getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        } catch (IOException e) {
            // the probe closes its connection after the handshake
        }
    }
}
