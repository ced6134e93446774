/*
 * Performs one upload: run() posts a packet's bytes to a URL with a fresh HttpClient whose
 * connection manager maps http to port 80 and https to 443 through HostNameSslSocketFactory. A 200
 * reply is read as text and parsed by PostResult.parse. Afterwards the request is aborted unless
 * the reply was read to the end, and the connection manager is shut down. The callback then gets
 * onSuccess or onFailure, and the thread pauses one second before returning. Exceptions inside the
 * request are logged and end in onFailure rather than propagating.
 */
package com.drarivik.common.kinfoc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.veltevia.toptenz.net.util.HttpClientSetup;
import com.veltevia.toptenz.i.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class KInfocHttpPoster implements Runnable {

    private final String url;
    private final KInfocPacket packet;
    private final KInfocCallback callback;
    final KInfocExecutor owner;

    KInfocHttpPoster(KInfocExecutor owner, KInfocPacket packet, String url, KInfocCallback handler) {
        this.owner = owner;
        this.url = url;
        this.packet = packet;
        this.callback = handler;
    }

    /**
     * Each poster builds its own single-connection manager, which run() shuts down once the post
     * is over.
     */
    private ClientConnectionManager createConnectionManager(HttpParams params) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // Register https scheme
        registerHttpsScheme(schemeRegistry);
        return new SingleClientConnManager(params, schemeRegistry);
    }

    private void registerHttpsScheme(SchemeRegistry schemeRegistry) {
        // The factory writes the requested host name into the socket's address before the SSL handshake.
        HostNameSslSocketFactory factory = new HostNameSslSocketFactory(this);
        // Register on port 443 for https.
        schemeRegistry.register(new Scheme("https", factory, 443));
    }

    @Override
    public void run() {

        BufferedReader reader = null;

        String inputStr = "";
        boolean success = false;
        // set once a 200 response has been read completely; otherwise the request is aborted
        boolean completed = false;

        BasicHttpParams params = new BasicHttpParams();
        // Timeouts in milliseconds: 30 s to obtain a connection from the manager, 15 s to connect,
        // and 15 s of socket inactivity while reading.
        ConnManagerParams.setTimeout(params, 30 * 1000);
        HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
        HttpConnectionParams.setSoTimeout(params, 15 * 1000);
        // create http client
        HttpClient client = new DefaultHttpClient(createConnectionManager(params), params);
        HttpResponse response;

        HttpPost request = new HttpPost(url);

        HttpClientSetup.applyProxy(client);

        PostResult postResult = null;

        try {

            request.setEntity(new ByteArrayEntity(packet.getData()));
            LogUtil.log("KInfoc", "Kinfoc post Length-->" + packet.getData().length);

            response = client.execute(request);
            // A null response is turned into an IOException so it takes the same failure path as a
            // network error.
            if (response == null) {
                throw new IOException();
            }

            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                InputStream content = response.getEntity().getContent();
                reader = new BufferedReader(new InputStreamReader(content));

                String line = "";
                while ((line = reader.readLine()) != null) {
                    // Lines are rejoined with CRLF, so a one-line body "x" reaches the parser as
                    // "x\r\n".
                    inputStr += line + "\r\n";
                }
                postResult = PostResult.parse(inputStr);
                // Success needs both a parsable body and a result equal to 1; a 200 reply with any
                // other result still reports failure.
                success = postResult != null && postResult.result == 1;

                completed = true;
            } else {
                response.getStatusLine().getStatusCode();
                success = false;
            }
        } catch (Exception ex) {
            // Covers failures while building the entity, executing the request or reading the
            // body; each is logged and counted as failure.
            LogUtil.log("KHttpPoster", ex);
            success = false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    LogUtil.log("KHttpPoster", ex);
                }
            }
        }
        // Aborting releases the connection whenever the body was not read to the end, as on a
        // non-200 status or an exception.
        if (!completed)
            request.abort();
        // The client is not reused after this, so its manager and connection are closed here.
        ClientConnectionManager mgr = client.getConnectionManager();
        if (mgr != null) {
            mgr.shutdown();
        }

        if (callback != null) {
            // postResult is non-null whenever success is true, because success is set only after
            // parsing returned a result.
            if (success)
                callback.onSuccess(postResult.time, packet);
            else
                callback.onFailure(packet);
        }

        try {
            // Keeps this executor thread busy for at least one more second, delaying the next task
            // queued on the same thread.
            Thread.sleep(1 * 1000);
        } catch (InterruptedException ex) {
            LogUtil.log("KHttpPoster", ex);
        }
    }
}
