/*
 * Activity base that removes the title bar before the shared setup runs.
 */
package com.ixsatia.community.ui.base;

import android.os.Bundle;
import android.view.Window;

/**
 * 无标题栏的弹窗式 Activity 基类（一键开门、房屋申请），其余同 AbsBaseActivity
 */
public abstract class AbsBaseActivity2 extends AbsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which sets the content view, because Android rejects
        // window features requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
