package netutil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network checks of the desktop-app launcher.
 */
public final class Reachability {

    /** True when a TCP connection to host:port opens within three seconds. */
    public static boolean isReachable(int port, String host) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 3000);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
