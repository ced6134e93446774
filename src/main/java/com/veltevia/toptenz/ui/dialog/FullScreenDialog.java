/*
 * Wraps a SharePickerView in a dialog sized to the whole display that closes on the back key. It
 * then hands the dialog to the picker so the picker's close and share buttons can dismiss it.
 * Returns null when no activity is given.
 */
package com.veltevia.toptenz.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.veltevia.toptenz.MiscIds;
import com.veltevia.toptenz.ui.share.SharePickerView;

public class FullScreenDialog {
    public FullScreenDialog() {
    }

    public static Dialog createFullScreen(Activity activity) {
       if(activity==null){
    	   return null;
       }
        SharePickerView picker = new SharePickerView(activity);
        Dialog dialog = buildFullScreen(activity, picker);
        // The picker's listeners read its dialog field at click time, so it must be set before the
        // user can tap.
        picker.setDialog(dialog);
        return dialog;
    }

    private static Dialog buildFullScreen(Activity activity, View contentView) {
        Dialog dialog = new Dialog(activity, MiscIds.dialogTheme);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = activity.getResources().getDisplayMetrics().widthPixels;
        lp.height = activity.getResources().getDisplayMetrics().heightPixels;
        dialog.getWindow().setAttributes(lp);
        dialog.setOnKeyListener(new BackKeyListener());
        return dialog;
    }

}
