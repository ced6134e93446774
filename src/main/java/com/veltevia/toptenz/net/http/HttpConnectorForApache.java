/*
 * Sends one HTTP GET or POST through the Apache HttpClient and folds the outcome into a
 * NetResponse holding a ResultCode state, a text body and, on request, the raw bytes. Each
 * sendRequest call builds fresh params and a one-connection manager, picks a proxy from the
 * device's preferred APN or its active network, adds headers and, for POST, a body entity, then
 * executes and maps either the status code or the thrown exception to a ResultCode. On status 200,
 * parseResponse drains the entity through copyStream, gunzips it when the entity says gzip, and
 * turns away bodies that start like HTML or XML. Every proxy branch that sets no proxy also
 * removes the JVM-wide http proxy system properties, so proxy handling touches process-wide state
 * as well as the client.
 */
package com.veltevia.toptenz.net.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.veltevia.toptenz.i.DeviceInfo;
import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.i.StringUtils;
import com.veltevia.toptenz.i.ViewUtil;
import com.veltevia.toptenz.net.ConnectionChangedReceiver;
import com.veltevia.toptenz.util.gzip.SafeGzip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpConnectorForApache {
    private static final String TAG = "HttpConnectorForApache";

    /**
     * Preferred-APN row of the telephony provider, read by getProxyValues only on SDK levels below
     * 17.
     */
    private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Request failures never escape as exceptions: each one is caught and mapped to a ResultCode,
     * so callers read the outcome only from the returned state. A null config or a blank URL
     * returns ParamError before any client is built. options is dereferenced by applyHttpParams
     * before the try, so it must not be null. Method 0 means GET and 1 means POST; any other value
     * sends nothing, and the response comes back without a state set here.
     */
    public static NetResponse sendRequest(HttpRequestConfig config, HttpOptions options) {
        NetResponse response = new NetResponse();

        if (config == null || StringUtils.isBlank(config.getUrl())) {
            response.setState(ResultCode.ParamError);
            return response;
        }

        // flag stays true only while the request is still good. It turns false for an unknown
        // method, a non-200 status or any caught exception, and the finally block aborts the
        // request in exactly those cases.
        boolean flag = false;
        HttpRequestBase request = null;

        HttpParams params = new BasicHttpParams();
        applyHttpParams(params, options);
        // A new client and connection manager are built on every call and nothing is pooled
        // between calls; the manager is shut down once the try completes.
        HttpClient httpclient = new DefaultHttpClient(createConnectionManager(params), params);
        configureClientProxy(httpclient);

        long startTime = System.currentTimeMillis();
        LogUtil.error(TAG, "url is_____start:" + config.getUrl());

        try {
            int type = config.getMethod();
            flag = true;
            if (type == 0) {
                request = new HttpGet(config.getUrl());
            } else if (type == 1) {
                request = new HttpPost(config.getUrl());
            } else {
                flag = false;
            }

            HttpResponse httpResponse = null;
            if (flag) {
                addRequestHeaders(config, request);
            }

            // dataType 1 sends a gzipped body, and dataType 0 sends the string's bytes unchanged.
            // Any other data type, or a null post content, sends a POST with no entity.
            if (type == 1) {
                if (config.getPostContent() != null) {
                    if (config.getDataType() == 1) {
                        setPostEntity(config.getPostContent(), (HttpPost) request, config, options);
                    }
                    if (config.getDataType() == 0) {
                        setRawPostEntity(config.getPostContent(), (HttpPost) request, config, options);
                    }
                }
            }

            if (flag) {
                httpResponse = httpclient.execute(request);

                // A null response is turned into an IOException so that it ends up as
                // NetworkError, like other I/O failures.
                if (httpResponse == null) {
                    throw new IOException();
                }
            }
            if (flag) {
                // handleResponseCode has already set a specific state, such as NotFound for 404.
                // The non-200 branch overwrites that with Failed and stores the numeric code as
                // the body, so a 404 leaves state Failed and body "404".
                int resultCode = handleResponseCode(response, httpResponse);

                if (HttpStatus.SC_OK == resultCode) {
                    parseResponse(config, response, httpResponse, options);
                } else {
                    LogUtil.error(TAG, "http response code:" + resultCode);
                    response.setState(ResultCode.Failed);
                    flag = false;
                    response.setBody(Integer.toString(resultCode));
                }
            }

            LogUtil.debug(TAG, "url is_____end:" + config.getUrl());
        } catch (ClientProtocolException clientE) {
            flag = false;
            LogUtil.error(TAG, "error is___0:" + clientE.getMessage() + ", url is:" + config.getUrl());
            response.setState(ResultCode.ParamError);
        } catch (SocketTimeoutException timeoutE) {
            flag = false;
            LogUtil.error(TAG, "error is____1:" + timeoutE.getMessage() + ", url is:" + config.getUrl());
            response.setState(ResultCode.Timeout);
        } catch (ConnectException connE) {
            flag = false;
            LogUtil.error(TAG, "error is____2:" + connE.getMessage() + ", url is:" + config.getUrl());
            response.setState(ResultCode.NetworkError);
        } catch (SocketException socketE) {
            flag = false;
            LogUtil.error(TAG, "error is____3:" + socketE.getMessage() + ", url is:" + config.getUrl());
            response.setState(ResultCode.NetworkError);
        } catch (MalformedURLException malformedE) {
            flag = false;
            LogUtil.error(TAG, "error is____4:" + malformedE.getMessage() + ", url is:" + config.getUrl());
            response.setState(ResultCode.ParamError);
        } catch (ConnectionPoolTimeoutException connectionPoolTimoutE) {
            flag = false;
            LogUtil.error(TAG, "error is____5:" + connectionPoolTimoutE.getMessage() + ", url is:" + config.getUrl());
            response.setState(ResultCode.Timeout);
        } catch (ConnectTimeoutException connectTimoutE) {
            flag = false;
            LogUtil.error(TAG, "error is____6:" + connectTimoutE.getMessage() + ", url is:" + config.getUrl());
            response.setState(ResultCode.Timeout);
        } catch (NoHttpResponseException noHttpResponseE) {
            flag = false;
            LogUtil.error(TAG, "error is____7:" + noHttpResponseE.getMessage() + ", url is:" + config.getUrl());
            response.setState(ResultCode.NeedReRequst);
        } catch (IOException ioe) {
            flag = false;
            LogUtil.error(TAG, "error is____8:" + ioe.getMessage() + ", url is:" + config.getUrl());
            response.setState(ResultCode.NetworkError);
        } catch (NullPointerException npException) {
            flag = false;
            LogUtil.error(TAG, "error is____9:" + npException.getMessage() + ", url is:" + config.getUrl());
            response.setState(ResultCode.NeedReRequst);
        } catch (Exception nException) {
            flag = false;
            LogUtil.error(TAG, "error is____10:" + nException.getMessage() + ", url is:" + config.getUrl());
            response.setState(ResultCode.NetworkError);
        } finally {
            // Aborting frees the connection of a request that failed or got a non-200 status;
            // after a success, the shutdown below releases it.
            if (!flag) {
                if (request != null) {
                    request.abort();
                }
            }
        }

        // Reached on every path that returns, since every Exception is caught above; this closes
        // the manager's single connection.
        httpclient.getConnectionManager().shutdown();

        long endTime = System.currentTimeMillis();
        LogUtil.error(TAG, "request_____time:" + (endTime - startTime));

        return response;
    }

    /**
     * Maps a handful of statuses to their own ResultCode; any unlisted status, e.g. 302 or 503,
     * becomes Failed. The raw code is returned so sendRequest can test it against 200.
     */
    private static int handleResponseCode(NetResponse response, HttpResponse httpResponse) {
        int resultCode = httpResponse.getStatusLine().getStatusCode();
        LogUtil.info(TAG, "Response Code[" + resultCode + "]");
        switch (resultCode) {
        case HttpStatus.SC_OK:
            response.setState(ResultCode.Succeed);
            break;
        case HttpStatus.SC_UNAUTHORIZED:
            response.setState(ResultCode.UnAuthorized);
            break;
        case HttpStatus.SC_BAD_REQUEST:
            response.setState(ResultCode.BadRequest);
            break;
        case HttpStatus.SC_FORBIDDEN:
            response.setState(ResultCode.Forbidden);
            break;
        case HttpStatus.SC_NOT_FOUND:
            response.setState(ResultCode.NotFound);
            break;
        case HttpStatus.SC_CONFLICT:
            response.setState(ResultCode.Conflict);
            break;
        case HttpStatus.SC_INTERNAL_SERVER_ERROR:
            response.setState(ResultCode.InternalError);
            break;
        default:
            response.setState(ResultCode.Failed);
            break;
        }
        return resultCode;
    }

    /**
     * http goes on port 80 over plain sockets and https on 443 through SslSocketFactory;
     * SingleClientConnManager keeps one connection, matching the total-connection limit of 1.
     */
    protected static ClientConnectionManager createConnectionManager(HttpParams params) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registerHttpsScheme(registry);
        return new SingleClientConnManager(params, registry);
    }

    /**
     * Called only for status 200, so the state starts as Succeed. A missing entity or content
     * stream throws IOException, which sendRequest maps to NetworkError.
     */
    private static void parseResponse(HttpRequestConfig config, NetResponse response, HttpResponse httpResponse, HttpOptions options) throws IOException {
        HttpEntity responseEntity = httpResponse.getEntity();
        if (responseEntity == null) {
            throw new IOException();
        }

        InputStream stream = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            stream = responseEntity.getContent();
            if (stream == null) {
                throw new IOException();
            }
            // getContentLength gives -1 when the length is unknown, and copyStream then reports no
            // progress.
            int countLength = (int) responseEntity.getContentLength();
            copyStream(stream, bos, options, countLength);
            bos.flush();
            byte[] data = bos.toByteArray();
            if (data != null) {
                Header contentEncoding = responseEntity.getContentEncoding();
                // Bytes are decompressed only when the entity carries a Content-Encoding header
                // whose value is gzip, compared without case; any other encoding is passed through
                // as raw bytes.
                if (contentEncoding != null
                        && contentEncoding.getName().compareToIgnoreCase("Content-Encoding") == 0
                        && contentEncoding.getValue().compareToIgnoreCase("gzip") == 0) {
                    data = SafeGzip.decompress(data, 0, data.length);
                }

                // A null here comes from SafeGzip.decompress and gives GZipError; sendRequest
                // keeps flag true, so the request is not aborted.
                if (data == null) {
                    LogUtil.info(TAG, "zip response data : error!");
                    response.setState(ResultCode.GZipError);
                } else {
                    // With byte responses enabled, the raw bytes are kept and the same bytes are
                    // still decoded as UTF-8 text below.
                    if (config.isByteResponse()) {
                        response.setData(data);
                    }

                    String json = new String(data, "UTF-8");

                    // Only the first six trimmed characters are checked. For example "
                    // <HTML><body>" trims and lowercases to start with "<html>", so no body is
                    // stored and the state becomes NeedReRequst. A trimmed text of five characters
                    // or fewer is checked whole.
                    String subStr = json.trim();
                    if (subStr.length() > 5) {
                        subStr = subStr.substring(0, 6);
                    }

                    if (subStr.toLowerCase().startsWith("<html>") || subStr.toLowerCase().startsWith("<head>") || subStr.toLowerCase().startsWith("<?xml")) {
                        response.setState(ResultCode.NeedReRequst);
                    } else {
                        // A leading byte order mark (U+FEFF) survives UTF-8 decoding, so it is
                        // stripped here and the stored body starts at its first real character.
                        if (json != null && json.startsWith("\uFEFF")) {
                            json = json.substring(1);
                        }
                        response.setBody(json);
                    }

                    if (!config.isByteResponse()) {
                        LogUtil.info(TAG, "response data : " + response.getBody());
                    } else {
                        LogUtil.info(TAG, "response data : [ is byte data ]");
                    }
                }
            } else {
                response.setState(ResultCode.ParseError);
            }

        } catch (Exception e) {
            LogUtil.info(TAG, e);
            // A body cut off by a timeout or a reset is a failure: sendRequest maps the exception.
            throw e;
        } finally {
            // Both streams are closed on success and on failure alike; an IOException from close
            // propagates to sendRequest.
            if (bos != null) {
                bos.close();
            }
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Copies every column of the first preferred-APN row into ContentValues as strings. It returns
     * empty values when the query yields no cursor or no rows, and closes the cursor on every
     * path. It is synchronized on the class, so concurrent requests read the provider one at a
     * time.
     */
    private static synchronized ContentValues getProxyValues() {
        ContentValues values = new ContentValues();
        Cursor cursor = null;

        try {
            cursor = ViewUtil.getContext().getContentResolver()
                    .query(preferApnUri, null, null, null, null);
            if (cursor != null) {
                int nColumns = cursor.getColumnCount();
                if (cursor.moveToFirst()) {
                    for (int nIndex = 0; nIndex < nColumns; nIndex++) {
                        values.put(cursor.getColumnName(nIndex), cursor.getString(nIndex));
                    }
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return values;
    }

    /**
     * Content-Type and Accept-Encoding depend on the dataType and method pair. For example,
     * dataType 1 with POST asks for gzip and declares octet-stream, matching the gzipped body from
     * setPostEntity, while dataType 0 with POST asks for no gzip. Configured headers are added
     * afterwards with addHeader, so a name that repeats one set here produces two header lines
     * rather than replacing it.
     */
    private static void addRequestHeaders(HttpRequestConfig config, HttpRequestBase GorHttpPostMethod) {
        if (config.getDataType() == 0 && config.getMethod() == 0) {
            GorHttpPostMethod.addHeader("Accept-Encoding", "gzip");
            GorHttpPostMethod.addHeader("Content-Type", "text/xml;");
        } else if (config.getDataType() == 0 && config.getMethod() == 1) {
            GorHttpPostMethod.addHeader("Content-Type", "application/x-www-form-urlencoded");
        } else if (config.getDataType() == 1 && config.getMethod() == 0) {
            GorHttpPostMethod.addHeader("Accept-Encoding", "gzip");
            GorHttpPostMethod.addHeader("Content-Type", "application/json;");
        } else if (config.getDataType() == 1 && config.getMethod() == 1) {
            GorHttpPostMethod.addHeader("Accept-Encoding", "gzip");
            GorHttpPostMethod.addHeader("Content-Type", "application/octet-stream");
        } else if (config.getDataType() == 2) {
            GorHttpPostMethod.addHeader("Content-Type", "application/octet-stream");
        }

        if (config.getHeaders() != null) {
            for (NameValuePair nameValuePair : (List<NameValuePair>) config.getHeaders()) {
                GorHttpPostMethod.addHeader(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
    }

    /**
     * The buffer size comes from ConnectionChangedReceiver with a floor of 1024 bytes, and
     * allocation falls back to 1024 bytes if memory runs out. Progress is reported after each
     * chunk as type 1, bytes so far and the total, but only when the total is known.
     */
    private static void copyStream(InputStream is, OutputStream os, HttpOptions options, int countLength) throws IOException {
        final int defaultBufferSize = ConnectionChangedReceiver.updateBufferSize(ViewUtil.getContext());
        int copyBufferSize = defaultBufferSize > 1024 ? defaultBufferSize : 1024;
        byte[] bytes = null;
        try {
            bytes = new byte[copyBufferSize];
        } catch (OutOfMemoryError e) {
            bytes = new byte[1024];
        }
        int count = 0;
        int totalcount = 0;
        while ((count = is.read(bytes)) != -1) {
            os.write(bytes, 0, count);
            totalcount += count;

            if (options != null && countLength > 0) {
                options.notifyProgress(1, totalcount,
                        countLength);
            }

            try {
                // A 10 ms pause follows every read. A 100 KB body read through a 4 KB buffer takes
                // at least 25 reads, so at least 250 ms is spent sleeping. An interrupt is logged
                // and the loop carries on; catching it also clears the thread's interrupt flag.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                LogUtil.info(TAG, e);
            }
        }
    }

    /**
     * The content is gzipped as UTF-8. If SafeGzip.compress returns null, the body falls back to a
     * form field named params, and setHeader replaces the Content-Type that addRequestHeaders
     * added. In that case {"a":1} is sent as params=%7B%22a%22%3A1%7D.
     */
    private static void setPostEntity(String postContent, HttpPost post, HttpRequestConfig config, HttpOptions options) throws UnsupportedEncodingException {
        byte[] contentBytes = postContent.getBytes("utf-8");
        byte[] zipContentBytes = SafeGzip.compress(contentBytes, 0, contentBytes.length);
        if (zipContentBytes != null) {
            post.setEntity(new RequestBodyEntity(zipContentBytes, config, options));
        } else {
            post.setHeader("Content-Type", "application/x-www-form-urlencoded");

            List<NameValuePair> postContents = new ArrayList<NameValuePair>();
            postContents.add(new BasicNameValuePair("params", postContent));
            byte[] contentByte = URLEncodedUtils.format(postContents, "utf-8")
                    .getBytes("utf-8");

            post.setEntity(new RequestBodyEntity(contentByte, config, options));
        }
    }

    private static void setRawPostEntity(String postContent, HttpPost post, HttpRequestConfig config, HttpOptions options) {
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        post.setEntity(new RequestBodyEntity(postContent.getBytes(), config, options));
    }

    /**
     * The proxy choice rests on the network type reported by ConnectionChangedReceiver; the
     * client's params and credentials are changed in place.
     */
    public static void configureClientProxy(HttpClient client) {
        int type = ConnectionChangedReceiver.getNetworkType(ViewUtil.getContext());
        // Network type 3 is used without any proxy
        if (3 == type) {
            applyProxy(false, client);
        } else {
            applyProxy(true, client);
        }
    }

    /**
     * Registers the https scheme on port 443 with this package's SslSocketFactory.
     */
    private static void registerHttpsScheme(SchemeRegistry registry) {
        SslSocketFactory sf = new SslSocketFactory();
        registry.register(new Scheme("https", sf, 443));
    }

    /**
     * One total connection is allowed, and waiting 30 s for it from the manager raises
     * ConnectionPoolTimeoutException, which is mapped to Timeout. HTTP/1.1 without Expect:
     * 100-continue sends the body together with the headers. Connect and read timeouts come from
     * options, and a read timeout surfaces as SocketTimeoutException, also mapped to Timeout.
     */
    private static void applyHttpParams(HttpParams params, HttpOptions options) {
        ConnManagerParams.setMaxTotalConnections(params, 1);
        ConnManagerParams.setTimeout(params, 30000);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUseExpectContinue(params, false);

        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        HttpConnectionParams.setConnectionTimeout(params, options.getConnectTimeout());
        HttpConnectionParams.setSoTimeout(params, options.getReadTimeout());
        HttpConnectionParams.setSocketBufferSize(params, 4096);
    }

    /**
     * Below SDK 17, a non-blank proxy column in the preferred APN sets the proxy plus credentials,
     * with user and password defaulting to empty. From SDK 17 on, the active network's extra info
     * is matched without case against fixed APN names, each mapped to a fixed host on port 80,
     * with no credentials. Every other case removes the proxy.
     */
    private static void applyProxy(boolean requestProxy, HttpClient client) {
        if (requestProxy) {
            if (DeviceInfo.getSdkInt() < 17) {
                ContentValues proxyValues = getProxyValues();
                String proxyHost = null;
                if (proxyValues != null && proxyValues.get("proxy") != null) {
                    proxyHost = (String) proxyValues.get("proxy");
                } else {
                    proxyHost = null;
                }
                if ((proxyHost != null) && (!"".equals(proxyHost.trim()))) {
                    String proxyUser = proxyValues.get("user") == null ? ""
                            : (String) proxyValues.get("user");
                    String proxyPassword = proxyValues.get("password") == null ? ""
                            : (String) proxyValues.get("password");
                    // getAsInteger yields null when the port column is missing or not numeric, and
                    // the port then defaults to 80.
                    Integer proxyPort = proxyValues.getAsInteger("port");
                    if (proxyPort == null) {
                        proxyPort = Integer.valueOf(80);
                    }
                    ((AbstractHttpClient) client).getCredentialsProvider().setCredentials(
                            new AuthScope(proxyHost, proxyPort),
                            new UsernamePasswordCredentials(proxyUser, proxyPassword));
                    HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                    client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                } else {
                    clearSystemProxy();
                    ((AbstractHttpClient) client).getCredentialsProvider().clear();
                    client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                }
            } else {
                ConnectivityManager cm = (ConnectivityManager) ViewUtil.getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no active network, getActiveNetworkInfo returns null and no proxy is used.
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    String extraInfo = networkInfo.getExtraInfo();

                    if (extraInfo != null) {
                        if (extraInfo.equalsIgnoreCase("cmwap") || extraInfo.equalsIgnoreCase("3gwap") || extraInfo.equalsIgnoreCase("uniwap")) {
                            HttpHost proxy = new HttpHost("10.0.0.172", 80);
                            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                        } else if (extraInfo.equalsIgnoreCase("ctwap")) {
                            HttpHost proxy = new HttpHost("10.0.0.200", 80);
                            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                        } else {
                            clearSystemProxy();
                            client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                        }
                    } else {
                        clearSystemProxy();
                        client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                    }
                } else {
                    clearSystemProxy();
                    client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                }
            }
        } else {
            clearSystemProxy();
            ((AbstractHttpClient) client).getCredentialsProvider().clear();
            client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }

    /**
     * These are JVM-wide properties, so removing them changes proxy behaviour for any other code
     * in the process that reads them.
     */
    private static void clearSystemProxy() {
        Properties prop = System.getProperties();
        prop.remove("proxySet");
        prop.remove("http.proxyHost");
        prop.remove("http.proxyPort");
    }
}
