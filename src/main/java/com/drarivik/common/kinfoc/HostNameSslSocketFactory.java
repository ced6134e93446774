/*
 * Adapts Apache HttpClient's default SSLSocketFactory into the https socket factory that
 * KInfocHttpPoster registers on port 443. Every method passes straight through to that factory.
 * The one exception: before an already connected plain socket is layered with SSL, the requested
 * host name is written into that socket's remote InetAddress.
 */
package com.drarivik.common.kinfoc;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

class HostNameSslSocketFactory implements LayeredSocketFactory {
    SSLSocketFactory sslFactory;
    final KInfocHttpPoster owner;

    HostNameSslSocketFactory(KInfocHttpPoster owner) {
        this.sslFactory = SSLSocketFactory.getSocketFactory();
        this.owner = owner;
    }

    /**
     * Reflection overwrites the private hostName field of the socket's remote address so that it
     * reports the host the caller asked for. Any exception, such as the field being absent on the
     * running platform, is ignored and leaves the address as it was.
     */
    private void forceHostName(Socket sock, String host) {
        try {
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(sock.getInetAddress(), host);
        } catch (Exception ex) {
        }
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) throws IOException {
        return sslFactory.connectSocket(sock, host, port, localAddress, localPort, params);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslFactory.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        forceHostName(socket, host);
        return sslFactory.createSocket(socket, host, port, autoClose);
    }

    @Override
    public boolean isSecure(Socket socket) {
        return sslFactory.isSecure(socket);
    }
}
