/*
 * A socket factory that passes every call to Apache's default SSLSocketFactory. The one difference
 * is that layering an SSL socket over an existing socket first overwrites the hostName field of
 * that socket's InetAddress with the requested host. All other methods return the delegate's
 * results unchanged.
 */
package com.veltevia.toptenz.net.http;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * SslSocketFactory是自定义的SSLSocketFactory
 */

@SuppressWarnings("unchecked")
class SslSocketFactory implements LayeredSocketFactory {

    SSLSocketFactory delegate = null;

    SslSocketFactory() {
        delegate = SSLSocketFactory.getSocketFactory();
    }

    private void setHostName(Socket socket, String hostName) {

        try {
            // This writes the private InetAddress.hostName field through reflection. Any failure,
            // such as the field being absent or access being denied, is swallowed, and layering
            // continues with the address unchanged.
            Field f1 = InetAddress.class.getDeclaredField("hostName");
            f1.setAccessible(true);
            f1.set(socket.getInetAddress(), hostName);
        } catch (Exception ignore) {
        }
    }

    public Socket connectSocket(Socket sock, String host, int port,
            InetAddress localAddress, int localPort, HttpParams params)
            throws IOException {

       return delegate.connectSocket(sock, host, port, localAddress, localPort,
                params);
    }

    public Socket createSocket() throws IOException {  
          return delegate.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        // The host name is set before the delegate builds the SSL layer on this socket.
        setHostName(socket, host);
        return delegate.createSocket(socket, host, port, autoClose);
    }

    //判断socket是否是安全的
    public boolean isSecure(Socket s) {
        return  delegate.isSecure(s);
    }

}
