/*
 * Plain holder for a server's host, port and user name.
 */
package app.applist;

public final class ServerEntry {

    public String host;
    public int port;
    public String user;

    public ServerEntry() {}
}
