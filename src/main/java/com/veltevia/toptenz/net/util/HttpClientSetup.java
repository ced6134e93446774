/*
 * Inspects the active connection through ConnectivityManager and sets an Apache HttpClient's proxy
 * to match. getNetworkType reduces the connection to a small code, and applyProxy uses it: on
 * Wi-Fi (code 3) every proxy setting is removed; otherwise applyProxySettings derives a proxy from
 * the mobile APN. Below API 17 (JELLY_BEAN_MR1) the APN comes from the preferred-APN row of the
 * telephony content provider; from API 17 on it is matched by name against a fixed list. Proxies
 * go into the client's DEFAULT_PROXY parameter, and removals also clear the JVM-wide proxy system
 * properties.
 */
package com.veltevia.toptenz.net.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.veltevia.toptenz.i.BuildInfo;
import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.i.ViewUtil;

import java.util.Properties;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.AbstractHttpClient;

public class HttpClientSetup {
	
	private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	
	// 0: no context or error, 1/2: mobile split by subtype, 3: wifi, 4: not connected
	public static int getNetworkType(Context context) {
        // Stays 0 for a null context and also when a call throws before a code is assigned,
        // because the catch block is empty.
        int netType = 0;
        if (null == context) {
            return netType;
        }
        try {
            ConnectivityManager connectivityMgr = 
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
            if (null != networkInfo && networkInfo.isConnected()) {
                // Example: a connected UMTS network gives 1; a connected network whose subtype is
                // outside isMobileSubtype's four gives 2; Wi-Fi gives 3 only when isWifiConnected
                // agrees, else 4.
                int nType = networkInfo.getType();
                if (ConnectivityManager.TYPE_WIFI == nType) {
                    netType = (true == isWifiConnected(context)) ? 3 : 4;
                } else if (true == isMobileSubtype(networkInfo.getSubtype())) {
                    netType = 1;
                } else {
                    netType = 2;
                }
            } else {
                netType = 4;
            }
        } catch (Exception e) {
        	
        }
        return netType;
    }
	
	/**
	 * These are process-wide JVM properties, so removing them affects every component that reads
	 * them, not only the client being configured.
	 */
	private static void clearSystemProxy() {
        Properties props = System.getProperties();
        props.remove("proxySet");
        props.remove("http.proxyHost");
        props.remove("http.proxyPort");
    }
    
	/**
	 * Uses the application context from ViewUtil, not a caller's. Any code other than 3, including
	 * 0 for an error and 4 for no connection, takes the APN path.
	 */
	public static void applyProxy(HttpClient httpClient) {
		if (3 == HttpClientSetup.getNetworkType(ViewUtil.getContext())) {
			applyProxySettings(false, httpClient);
		} else {
			applyProxySettings(true, httpClient);
		}
	}
	
    private static void applyProxySettings(boolean needApn, HttpClient httpClient) {
        if (!needApn) {
            clearSystemProxy();
            ((AbstractHttpClient) httpClient).getCredentialsProvider().clear();
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            return;
        }
        if (BuildInfo.getSdkInt() < Build.VERSION_CODES.JELLY_BEAN_MR1) {
    		// queryPreferApn returns an empty ContentValues rather than null when there is no row,
    		// so a missing row ends in the clearing branch; an exception from the query reaches
    		// the caller.
    		ContentValues cv = queryPreferApn();
        	String host = null;
        	if (cv != null && cv.get("proxy") != null) {
                host = (String) cv.get("proxy");
            }
            if (host != null && !"".equals(host.trim())) {
                // Missing user or password columns become empty strings, so credentials are
                // registered whenever a proxy is.
                String user = (cv.get("user") == null) ? "" : (String) cv.get("user");
                String password = (cv.get("password") == null) ? "" : (String) cv.get("password");
                Integer port = cv.getAsInteger("port");
                // Example: a row with a proxy host and no port value yields an AuthScope and an
                // HttpHost both on port 80.
                if (port == null) {
                    port = 80;
                }
                ((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(
                        new AuthScope(host, port), 
                        new UsernamePasswordCredentials(user, password));
                HttpHost proxy = new HttpHost(host, port);
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            } else {
                clearSystemProxy();
                ((AbstractHttpClient) httpClient).getCredentialsProvider().clear();
                httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            }
        	
        } else {
        	// From API 17 on, the APN name comes from the active network's extra info instead of
        	// the provider.
        	ConnectivityManager manager = (ConnectivityManager) ViewUtil.getContext()
            		.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                String apnName = info.getExtraInfo();
                if (apnName != null) {
                    boolean foundProxy = false;
                    // Names match case-insensitively; the first three share one proxy host and the
                    // fourth uses another, all on port 80.
                    if (apnName.equalsIgnoreCase("cmwap") || apnName.equalsIgnoreCase("3gwap")||apnName.equalsIgnoreCase("uniwap")) {
                        foundProxy = true;
                        HttpHost proxy = new HttpHost("10.0.0.172", 80);
                        httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    } else if (apnName.equalsIgnoreCase("ctwap")) {
                        foundProxy = true;
                        HttpHost proxy = new HttpHost("10.0.0.200", 80);
                        httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    }
                    // On this path, clearing removes the system properties and DEFAULT_PROXY but
                    // leaves the credentials provider as it is.
                    if (!foundProxy) {
                        clearSystemProxy();
                        httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                    }
                } else {
                    clearSystemProxy();
                    httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                }
            } else {
                clearSystemProxy();
                httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            }
        }
    }
    /**
     * True only for EDGE, GPRS, UMTS and 1xRTT; any other subtype, LTE included, gives false.
     */
    private static boolean isMobileSubtype(int subType) {
        boolean isMobile;
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_1xRTT: {
                    isMobile = true;
                    break;
                }
            default: {
                    isMobile = false;
                    break;
                }
        }
        return isMobile;
    }
    
    /**
     * Runs under the class lock, one lookup at a time. Copies each column of the first row as a
     * string keyed by column name; a null cursor or an empty result gives an empty ContentValues.
     * The cursor is closed in finally even when reading throws.
     */
    private static synchronized ContentValues queryPreferApn() {
        ContentValues cv = new ContentValues();
        Cursor cursor = null;
        try {
            cursor = ViewUtil.getContext().getContentResolver().query(preferApnUri, null, null, null, null);
            if (cursor != null) {
                final int columnCount = cursor.getColumnCount();
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < columnCount; i++) {
                        cv.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cv;
    }
    
    /**
     * True only when the active network is connected and of Wi-Fi type; a null context gives
     * false, and any exception is logged and gives false.
     */
    public static boolean isWifiConnected(Context context) {
        boolean isWifi = false;
        if (null == context) {
            return isWifi;
        }
        try {
            ConnectivityManager connectivityManager = 
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if ((null != info) && (info.isConnected()) 
                    && (info.getType() == ConnectivityManager.TYPE_WIFI)) {
                isWifi = true;
            }
        } catch (Exception e) {
             LogUtil.error("NetUtil", e);
        }
        return isWifi;
    }
    
    /**
     * Requires the active network to report both available and connected. A null context or
     * manager, or any exception, gives false; each outcome of the check is logged at debug level.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isConnected = false;
        if (null == context) {
            return isConnected;
        }
        try {
            ConnectivityManager connectivityManager = 
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != connectivityManager) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if ((null != info) && info.isAvailable() && (info.isConnected())) {
                    isConnected = true;
                    LogUtil.debug("NetUtil", "isNetworkAvailable");
                } else {
                    LogUtil.debug("NetUtil", "isNetworkAvailable fail");
                }
            }
        } catch (Exception e) {
        	LogUtil.error("NetUtil", e);
        }
        return isConnected;
    }
}
