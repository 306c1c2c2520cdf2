/*
 * A full-width popup that inflates the key layout and uses the bottom fade animation. It closes
 * when a touch is released above the ll_pop region or when that region is clicked. getView exposes
 * the inflated layout so callers can wire up its keys.
 */
package com.ixsatia.community.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixsatia.community.R;

/**
 * 底部弹出键盘的PopupWindow
 */

public class KeyPopupWindow extends PopupWindow {

    private View mMenuView;

    public KeyPopupWindow(Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_window_key, null);
        setContentView(mMenuView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimationBottomFade);
        // 0xFFFFFF has a zero alpha byte, so this background draws fully transparent.
        ColorDrawable dw = new ColorDrawable(0xFFFFFF);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                //点击键盘布局上方的区域时关闭弹窗
                int height = mMenuView.findViewById(R.id.ll_pop).getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning false leaves the touch unconsumed, so child views still receive it.
                return false;
            }
        });

        mMenuView.findViewById(R.id.ll_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public View getView() {
        return mMenuView;
    }

}
