/*
 * Builds a title-less, non-cancelable loading dialog. Its content is an inflated layout containing
 * an LVCircularZoom animation, which starts as soon as the dialog is created.
 */
package com.ixsatia.community.ui.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ixsatia.community.R;

public class CustomProgressDialog extends Dialog {

    /**
     * Both constructors apply R.style.dialog. Only this one removes the title bar, which has to
     * happen before any content is set.
     */
    public CustomProgressDialog(Context context){
        super(context, R.style.dialog);
        //设置对话框的title 不显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, R.style.dialog);

    }
    public static class Builder{

        private Context context;

        public Builder(Context context){
            this.context=context;
        }

        /**
         * Uses the title-less constructor and starts the animation before returning. Back presses
         * cannot close the dialog, so callers must dismiss it, for example through
         * DialogFactory.hideProgressLoadingDialog.
         */
        public CustomProgressDialog create(){

            LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CustomProgressDialog dialog =new CustomProgressDialog(context);
            View layout=inflater.inflate(R.layout.loading_dialog,null);
            LVCircularZoom mLVCircularZoom=(LVCircularZoom) layout.findViewById(R.id.lv_circularZoom);
            mLVCircularZoom.startAnim();
            dialog.setCancelable(false);
            dialog.setContentView(layout);
            return dialog;

        }
    }

}
