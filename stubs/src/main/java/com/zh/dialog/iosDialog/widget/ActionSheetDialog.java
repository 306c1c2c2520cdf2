// Stand-in for the com.zh.dialog iOS-style action sheet, written from this app's calls.
package com.zh.dialog.iosDialog.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet of coloured items and a "取消" button, on android.app.AlertDialog. Items are numbered
 * from 1 in the order they were added; choosing one dismisses the sheet and calls its listener.
 */
public class ActionSheetDialog {
    private final Context context;
    private String title;
    private final List<CharSequence> items = new ArrayList<>();
    private final List<OnSheetItemClickListener> listeners = new ArrayList<>();

    public enum SheetItemColor {
        Blue("#037BFF");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        SpannableString item = new SpannableString(text == null ? "" : text);
        int argb = Color.parseColor((color == null ? SheetItemColor.Blue : color).getName());
        item.setSpan(new ForegroundColorSpan(argb), 0, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        items.add(item);
        listeners.add(listener);
        return this;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new CharSequence[0]), (d, index) -> {
                    OnSheetItemClickListener listener = listeners.get(index);
                    if (listener != null) listener.onClick(index + 1);
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }
}
