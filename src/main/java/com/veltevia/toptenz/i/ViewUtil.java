/*
 * Static entry point that sets up the SDK and holds its shared state. init checks its arguments,
 * stores the context, listener, app id and key, and prepares ReportPrefs. It then registers one
 * connectivity receiver, installs the crash handler, starts InfocHelper and reports activity,
 * persists the id and key through AppIdStore, marks itself initialized and finally calls the
 * listener. release and releaseCurrent stop InfocHelper and unregister the receiver. The class
 * also keeps a view callback and a list for other code, and picks display texts and game names.
 */
package com.veltevia.toptenz.i;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.veltevia.toptenz.ResString;
import com.veltevia.toptenz.crash.CrashHandler;
import com.veltevia.toptenz.net.ConnectionChangedReceiver;
import com.veltevia.toptenz.ui.dialog.FullScreenDialog;
import com.veltevia.toptenz.ui.UiDispatcher;
import com.drarivik.common.kinfoc.InfocHelper;

import java.util.ArrayList;
import java.util.Random;

public class ViewUtil
{
    private static boolean initialized = false;

    private static Context context;
    private static String appId = "";
    private static String appKey = "";
    private static CompleteListener listener = null;
    /**
     * At most one receiver is held: registerReceiver skips while this is set and
     * unregisterReceiver clears it, so a later init registers again.
     */
    private static ConnectionChangedReceiver connectionReceiver;

    private static final Random random = new Random();

    public static String getRandomText(Context context, String name)
    {
        // The value is 1..10, so each of the ten texts is chosen equally often.
        int random = (int) (Math.random() * 10) + 1;
        String strVal = context.getString(ResString.randomText1, name);
        switch (random)
        {
            case 10:
                strVal = context.getString(ResString.randomText2, name);
                break;
            case 1:
                strVal = context.getString(ResString.randomText1, name);
                break;
            case 2:
                strVal = context.getString(ResString.randomText3, name);
                break;
            case 3:
                strVal = context.getString(ResString.randomText4, name);
                break;
            case 4:
                strVal = context.getString(ResString.randomText5, name);
                break;
            case 5:
                strVal = context.getString(ResString.randomText6, name);
                break;
            case 6:
                strVal = context.getString(ResString.randomText7, name);
                break;
            case 7:
                strVal = context.getString(ResString.randomText8, name);
                break;
            case 8:
                strVal = context.getString(ResString.randomText9, name);
                break;
            case 9:
                strVal = context.getString(ResString.randomText10, name);
                break;
            case 0:
                strVal = context.getString(ResString.randomText10, name);
                break;
        }
        return strVal;

    }

    /**
     * Ids "1" to "4" map to names; any other id gives "", and a null id throws
     * NullPointerException from the string switch.
     */
    public static String getGameName(String gameId)
    {
        String gameName = "";
        switch (gameId)
        {
            case "1":
                gameName = "FREAK";
                break;
            case "2":
                gameName = "MONSTER";
                break;
            case "3":
                gameName = "DEVIL";
                break;
            case "4":
                gameName = "E.T.";
                break;
        }
        return gameName;
    }

    public static ViewCallback callback;
    private static ArrayList list;

    /**
     * Acts on the context stored by init or setContext and does nothing if none is stored; the
     * stored context is kept.
     */
    public static void releaseCurrent()
    {
        if (context != null)
        {
        	unregisterReceiver(context);
            InfocHelper.stop(context);
        }
    }
    
    /**
     * Unlike releaseCurrent, uses the caller's context and stops InfocHelper before unregistering
     * the receiver.
     */
    public static void release(Context context)
    {
    	InfocHelper.stop(context);
    	unregisterReceiver(context);
    }

    public static void init(Context context, String appId, String appKey,
            CompleteListener listener, int product)
    {

        // With a null context or an empty id or key, nothing is stored, initialized stays false
        // and the listener is never called.
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey))
            return;

        ViewUtil.context = context;
        ViewUtil.listener = listener;
        ViewUtil.appId = appId;
        ViewUtil.appKey = appKey;

        // ReportPrefs' other methods need this init before they are used.
        ReportPrefs.init(context);
        registerReceiver(context);
        CrashHandler.getInstance().install();
        InfocHelper.init(context, product);
        InfocHelper.reportActive();

        // Only the instance lookup matters; the returned value is not kept.
        UiDispatcher.getInstance();

        // Each successful init overwrites the stored id and key with the ones passed in.
        AppIdStore.getInstance(context).setAppId(appId);
        AppIdStore.getInstance(context).setAppKey(appKey);

        // 标识SDK已经初始化完成。
        initialized = true;

        // Called on the caller's thread after every setup step above has run.
        if (listener != null)
            listener.onComplete();
    }



    public static void setCallback(ViewCallback callback)
    {
        ViewUtil.callback = callback;
    }

    /**
     * Stores the caller's list itself, so getList returns that same object.
     */
    public static void setList(ArrayList list)
    {
        ViewUtil.list = list;
    }

    public static Context getContext()
    {
        return context;
    }

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException; the dialog
     * is shown only when one is returned.
     */
    public static Dialog showDialog(Context context)
    {
        Dialog dialog = FullScreenDialog.createFullScreen((Activity) context);
        if (dialog != null)
        {
            dialog.show();
        }
        return dialog;
    }

    public static ArrayList getList()
    {
        return ViewUtil.list;
    }

    public static void setContext(Context context)
    {
        ViewUtil.context = context;

    }

    /**
     * A SecurityException from registering is logged and not rethrown, so init carries on.
     */
    private static void registerReceiver(Context context) {
        try {
            if (connectionReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                connectionReceiver = new ConnectionChangedReceiver();
                context.registerReceiver(connectionReceiver, filter);
            }
        } catch (SecurityException e) {
            LogUtil.log("ViewUtil", e.getMessage());
        }
    }


    private static void unregisterReceiver(Context context) {
        try {
            // Clearing the field makes later calls do nothing until registerReceiver runs again.
            if (connectionReceiver != null && context != null) {
                context.unregisterReceiver(connectionReceiver);
                connectionReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            // Only an IllegalArgumentException whose message mentions an unregistered receiver is
            // swallowed; any other is rethrown.
            if (!e.getMessage().contains("Receiver not registered")) {
                throw e;
            }
        }
    }


}
