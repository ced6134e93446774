/*
 * Installs a process-wide uncaught-exception handler. It reports the crash through
 * InfocHelper.reportCrash, logs it, waits two seconds, then passes the exception to the handler
 * that was the default before install.
 */
package com.veltevia.toptenz.crash;

import com.veltevia.toptenz.i.LogUtil;
import com.drarivik.common.kinfoc.InfocHelper;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    protected static CrashHandler instance = null;
    protected Thread.UncaughtExceptionHandler defaultHandler = null;
    protected static boolean installed = false;

    CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void install() {
        if (installed)
            return;

        // The flag is set before the try, so a failed install is not retried.
        installed = true;

        try {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        } catch (Exception ex) {
            LogUtil.info("CrashHandler", ex.getMessage());
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        InfocHelper.reportCrash(e);
        LogUtil.info("CrashLog", e.getMessage() + "");
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
        }
        // With no previous handler, the method just returns and the exception goes no further.
        if (defaultHandler != null)
            defaultHandler.uncaughtException(t, e);
    }
}
