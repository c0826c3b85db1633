/*
 * Static UI helpers shared by activities: Glide image loading from a resource id, URL, file or
 * base64 data URI, one process-wide loading spinner, and two two-button dialogs. The spinner lives
 * in a single static field, so showLoading creates one only when none exists, and hideLoading, or
 * hideLoading(owner) on destroy, must clear it before another can appear. The default loading
 * message is read through App.me, so App.onCreate must have run first.
 */
package com.raldelia.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raldelia.driver.ui.AbstActivity;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Utils
 */
public class X {
    static final String TAG = "x";

    public static void loadImage(ImageView imageView,int resID) {
        Glide.with(imageView.getContext())
                .load(resID)
                .into(imageView);
    }

    public static void loadImage(ImageView imageView,String url) {
        // A blank or null URL returns without touching the view, so any image already shown stays.
        if(StringUtils.isBlank(url)) return;
        Glide.with(imageView.getContext())
                .load(url)
                .into(imageView);
    }

    public static void loadImage(ImageView imageView,File file) {
        Glide.with(imageView.getContext())
                .load(file)
                .into(imageView);

    }
    public static void loadImageWithBase64(ImageView imageView,String base64String){
        // Keeps the text after the first comma, so "data:image/png;base64,AAAA" gives "AAAA"; with
        // no comma indexOf is -1 and the whole string is decoded.
        String imgData = base64String.substring(base64String.indexOf(",") + 1);
        byte[] decode = Base64.decode(imgData, Base64.DEFAULT);
        Glide.with(imageView.getContext()).load(decode).into(imageView);

    }

    /**
     * Non-null means a dialog was created and has not yet been cleared by one of the hideLoading
     * methods.
     */
    private static ProgressDialog progressDialog;

    public static void showLoading(Activity context) {
        // If a spinner already exists the call does nothing, so a second call neither shows
        // another dialog nor changes the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(App.me.getResources().getString(R.string.app_loading));
            progressDialog.show();
        }
    }
    public static void showLoading(Activity context,String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    public static void hideLoading() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    // The dialog's context wraps the activity it was built with; unwrapping gives
                    // that activity so its state can be checked.
                    Context context = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
                    if (context instanceof Activity) {
                        // Dismissing on a finishing or destroyed activity is skipped; the field is
                        // still cleared below.
                        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed())
                            progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                    }
                }
                // Cleared whether or not dismiss ran, so the next showLoading builds a new dialog.
                progressDialog = null;
            }
        } catch (Exception e) {
            // Any failure here is logged and not rethrown.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Called as an activity is destroyed: dismisses and drops the dialog if it was shown on that
     * activity, so that it holds no dead activity and the next screen's showLoading shows its own.
     */
    public static void hideLoading(Activity owner) {
        // Reference comparison, so a dialog built on another activity is left alone.
        if (progressDialog != null && ((ContextWrapper) progressDialog.getContext()).getBaseContext() == owner) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Back and outside touch cannot close this dialog; the cancel button only dismisses, and the
     * confirm button runs onClickListener.
     */
    public static void showAlertDialog(AbstActivity mContext,String title,String msg,DialogInterface.OnClickListener onClickListener){

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                mContext.getString(R.string.app_enter),onClickListener
        );
        builder.setNegativeButton(mContext.getString(R.string.app_cancel), (dialog, which) -> dialog.dismiss());
        builder.create().show();

    }

    /**
     * Unlike showAlertDialog, back or outside touch can cancel this dialog, and the cancel button
     * runs the caller's listener; the dialog closes after either button.
     */
    public static void showConfirmDialog(AbstActivity mContext, String title, String msg, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onCancelClickListener){

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton(
                mContext.getString(R.string.app_enter),onClickListener
        );
        builder.setNegativeButton(mContext.getString(R.string.app_cancel), onCancelClickListener);
        builder.create().show();

    }

}
