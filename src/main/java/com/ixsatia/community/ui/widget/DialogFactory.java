/*
 * Shows several kinds of SweetAlert dialog and a custom loading dialog through static calls,
 * keeping the latest of each in a static field. Each SweetAlert method first closes the stored
 * SweetAlert if it was shown on the caller's screen, then builds, stores and shows a new one.
 * hideProgressDialog closes whatever SweetAlert is stored, of any type. The loading dialog has its
 * own show and hide pair and is never touched by the SweetAlert methods.
 */
package com.ixsatia.community.ui.widget;

import android.content.Context;
import android.content.ContextWrapper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixsatia.community.R;
import com.ixsatia.community.ui.myview.CustomProgressDialog;

import org.xutils.common.util.LogUtil;

public class DialogFactory {
    /**
     * The most recently shown SweetAlert of any type. Each show replaces it and nothing clears it,
     * so it keeps pointing at its screen even after that dialog closes.
     */
    private static SweetAlertDialog mDialogYON;
    /**
     * Last dialog built by the one-argument showProgressDialog; the reference is kept after
     * dismissal as well.
     */
    private static CustomProgressDialog progressDialog=null;

    /** Closes the factory's last dialog if it was shown for this same screen; one left on another screen is not touched. */
    private static void dismissShownHere(Context context) {
        // Android's Dialog wraps the context it is given, so the base context is the one the
        // dialog was built with. An identity match with the caller's context means the dialog
        // belongs to the same screen.
        if (((ContextWrapper) mDialogYON.getContext()).getBaseContext() == context) {
            mDialogYON.dismiss();
        }
    }

    /**
     * Warning with confirm and cancel buttons; only the confirm button gets the caller's listener.
     */
    public static void showWarningDialog(Context context,String title,String content,SweetAlertDialog.OnSweetClickListener listener){
        if (mDialogYON != null){
            dismissShownHere(context);
        }
        mDialogYON = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText("确定")
                .setCancelText("取消")
                .setConfirmClickListener(listener);
        mDialogYON.show();
    }

    /**
     * Warning with a single confirm button and no listener.
     */
    public static void showWarningDialogAnywhere(Context context,String title,String content){
        if (mDialogYON != null){
            dismissShownHere(context);
        }
        mDialogYON = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText("确定");
        mDialogYON.show();
    }

    /**
     * Warning with an update-labelled confirm button that runs the listener, plus a cancel button.
     */
    public static void showWarningDialogAnywhere(Context context,String title,String content,SweetAlertDialog.OnSweetClickListener listener){
        if (mDialogYON != null){
            dismissShownHere(context);
        }
        mDialogYON = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText("更新")
                .setConfirmClickListener(listener)
                .setCancelText("取消");
        mDialogYON.show();
    }

    /**
     * Yes/no warning that attaches a caller listener to each button.
     */
    public static void showDialogYesOrNo(Context context,String title,String content,SweetAlertDialog.OnSweetClickListener listener,SweetAlertDialog.OnSweetClickListener listenerCancle){
        if (mDialogYON != null){
            dismissShownHere(context);
        }
        mDialogYON = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText("是")
                .setConfirmClickListener(listener)
                .setCancelText("否")
                .setCancelClickListener(listenerCancle);
        mDialogYON.show();
    }

    /**
     * Error dialog with one confirm button that runs the listener; the overload below is the same
     * without a listener.
     */
    public static void showErrorDialog(Context context,String title,String content,SweetAlertDialog.OnSweetClickListener listener){
        if (mDialogYON != null){
            dismissShownHere(context);
        }
        mDialogYON = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setConfirmText("确定")
                .setTitleText(title)
                .setContentText(content)
                .setConfirmClickListener(listener);
        mDialogYON.show();
        LogUtil.e("showErrorMessage show");
    }

    public static void showErrorDialog(Context context,String title,String content){
        if (mDialogYON != null){
            dismissShownHere(context);
        }
        mDialogYON = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setConfirmText("确定")
                .setTitleText(title)
                .setContentText(content);
        mDialogYON.show();
        LogUtil.e("showErrorMessage show");
    }

    /**
     * Indeterminate spinner in the primary color. It cannot be cancelled, so it stays until
     * hideProgressDialog runs or another factory SweetAlert on the same screen replaces it.
     */
    public static void showProgressDialog(Context context,String message) {
        if (mDialogYON != null){
            dismissShownHere(context);
        }
        mDialogYON = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        mDialogYON.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        mDialogYON.setTitleText(message);
        mDialogYON.setCancelable(false);
        mDialogYON.show();
    }

    //加载动画的dialog
    public static void showProgressDialog(Context context) {
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        progressDialog=    new CustomProgressDialog.Builder(context).create();
        progressDialog.show();
    }

    /**
     * Progress variant that the user can cancel, starting from the given progress value on the
     * helper.
     */
    public static void showProgressDialog(Context context, String message,float progress) {
        if (mDialogYON != null){
            dismissShownHere(context);
        }
        mDialogYON = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        mDialogYON.getProgressHelper().setBarColor(context.getResources().getColor(R.color.colorPrimary));
        mDialogYON.setTitleText(message);
        mDialogYON.setCancelable(true);
        mDialogYON.getProgressHelper().setProgress(progress);
        mDialogYON.show();
    }

    /**
     * Closes the stored SweetAlert if it is showing, whatever its type; called after a warning, it
     * closes that warning.
     */
    public static void hideProgressDialog() {
        if ( null != mDialogYON && mDialogYON.isShowing()){
            mDialogYON.dismiss();
        }
    }

    /**
     * Returns true only when a loading dialog was showing and has now been dismissed; returns
     * false when none was created or it was already closed.
     */
    public static boolean hideProgressLoadingDialog(){
        if(null!= progressDialog && progressDialog.isShowing()){
            progressDialog.dismiss();
            return true;
        }
        return false;

    }

    /**
     * Success dialog with one confirm button that runs the caller's listener.
     */
    public static void showSuccessDialog(Context context,String title,String content,SweetAlertDialog.OnSweetClickListener listener){
        if (mDialogYON != null){
            dismissShownHere(context);
        }
        mDialogYON = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText("确定")
                .setConfirmClickListener(listener);
        mDialogYON.show();
    }

}
