/*
 * Classifies the active network and tracks it in static state shared by every instance.
 * getNetworkType maps the connection to a code: 0 for no context or an error, 1 for slow mobile, 2
 * for other mobile, 3 or 4 for Wi-Fi, and 4 for no connection. On each broadcast, onReceive
 * computes the code and, in receive mode 0, passes it to setNetworkType. setNetworkType adjusts
 * bufferSize and notifies registered NetworkTypeListeners only when the code changes.
 * updateBufferSize separately recomputes bufferSize straight from ConnectivityManager;
 * RequestBodyEntity uses it to size upload chunks.
 */
package com.veltevia.toptenz.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.veltevia.toptenz.net.util.HttpClientSetup;
import com.veltevia.toptenz.i.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class ConnectionChangedReceiver extends BroadcastReceiver {

    /**
     * This is a chunk size in bytes. It is 100 KB on Wi-Fi, 30 KB on faster mobile and 5 KB on
     * slow mobile, and it keeps its previous value when nothing is active.
     */
    public static int bufferSize = 1024;

    /**
     * This holds NetworkTypeListener instances. addListener skips one that is already present by
     * equals, so each listener is called at most once per change.
     */
    private static ArrayList listeners = new ArrayList();

    /**
     * It starts at 4, so a first broadcast that also yields 4 notifies no one.
     */
    public static int networkType = 4;

    private static int initialNetworkType = 4;

    /**
     * onReceive updates the static state only while this is 0, which is the value the constructor
     * sets.
     */
    private int receiveMode = 0;

    public ConnectionChangedReceiver() {
        this.receiveMode = 0;
    }

    /**
     * Unlike getNetworkType, this does not check isConnected. It sets bufferSize from the type and
     * subtype of any active network and returns the new value, or the unchanged value if there is
     * none.
     */
    public static int updateBufferSize(Context context) {

        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {

            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                bufferSize = 1024 * 100;
            } else if (isSlowNetwork(info.getSubtype())) {
                bufferSize = 1024 * 5;
            } else {
                bufferSize = 1024 * 30;
            }
        }

        return bufferSize;
    }

    public static void addListener(NetworkTypeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

    }

    /**
     * Only EDGE, GPRS, UMTS and 1xRTT count as slow. Any other subtype, such as LTE, takes the
     * faster mobile path.
     */
    public static boolean isSlowNetwork(int subtype) {
        if (subtype == TelephonyManager.NETWORK_TYPE_EDGE
                || subtype == TelephonyManager.NETWORK_TYPE_GPRS
                || subtype == TelephonyManager.NETWORK_TYPE_UMTS
                || subtype == TelephonyManager.NETWORK_TYPE_1xRTT) {
            return true;
        }
        return false;
    }
    /**
     * 获取当前网络状态：
     * 1表示慢速移动网络，2表示其他移动网络，3/4表示WIFI，4也表示无连接，0表示context为空或出错
     * 
     * @param context：上下文对象
     * @return
     */
    public static int getNetworkType(Context context) {
        // Starting at 0 means a null context, or any exception caught below, returns 0.
        int netWorkType = 0;
        try {
            if (context != null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();

                // A null NetworkInfo or a network that is not connected both give 4, the same code
                // as Wi-Fi that fails the check below.
                if (mNetworkInfo!=null&&mNetworkInfo.isConnected()) {
                    if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // A Wi-Fi link gives 3 or 4 depending on HttpClientSetup.isWifiConnected.
                        if (HttpClientSetup.isWifiConnected(context))
                            netWorkType = 3;
                        else
                            netWorkType = 4;
                    } else {
                        if (isSlowNetwork(mNetworkInfo.getSubtype()))
                            netWorkType = 1;
                        else
                            netWorkType = 2;
                    }
                } else {
                    netWorkType = 4;
                }
            }

        } catch (Exception e) {
        }

        return netWorkType;
    }
    
    /**
     * Codes 1 to 3 set the same byte counts as updateBufferSize: 5120 = 5 KB, 30720 = 30 KB and
     * 102400 = 100 KB. Codes 0 and 4 leave bufferSize unchanged.
     */
    private static void setNetworkType(int type) {
        switch (type) {
            case 1:
                bufferSize = 5120;
                break;
            case 2:
                bufferSize = 30720;
                break;
            case 3:
                bufferSize = 102400;
                break;
            default:
                break;
        }
        // Listeners run only on a real change. The loop body fetches the next listener and the
        // update clause calls it, so each one receives the new code exactly once.
        if (type != networkType) {
            networkType = type;
            NetworkTypeListener listener;

            for (Iterator iterator = listeners.iterator(); iterator.hasNext(); listener
                    .onNetworkTypeChanged(type))
                listener = (NetworkTypeListener)iterator.next();

        }
    }
    
    public static void removeListener(NetworkTypeListener listener) {


        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Any exception from classification or from a listener is logged here instead of
            // escaping the receiver.
            int ntype = 0;
            ntype = getNetworkType(context);

            if (receiveMode == 0) {
                setNetworkType(ntype);
            }
        } catch (Exception e) {
            LogUtil.logError("ConnectionChangedReceiver", e.getMessage());
        }
    }
}
