/*
 * Shows a KeyPopupWindow at the bottom of a launched activity and feeds raw touch events to its
 * root view, checking that a release above ll_pop or on it dismisses the popup while a press alone
 * does not.
 */
package com.ixsatia.community.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.ixsatia.community.R;
import com.ixsatia.community.TestHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The key popup closes when tapped above ll_pop or on it. */
@RunWith(RobolectricTestRunner.class)
public class KeyPopupWindowTest {
    @BeforeClass
    public static void backend() {
        TestHost.backend();
    }

    private static void touch(View v, int action, float y) {
        // A touch at x 20 and the given y, with zero times and no meta state; it is recycled after
        // dispatch because obtain takes it from a shared pool.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 20, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static KeyPopupWindow show(Activity a) {
        KeyPopupWindow p = new KeyPopupWindow(a);
        p.showAtLocation(a.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        TestHost.idle();
        assertTrue(p.isShowing());
        return p;
    }

    @Test
    public void dismissesWhenTappedAboveOrOnLlPop() throws Exception {
        Activity a = TestHost.launch();
        KeyPopupWindow p = show(a);
        View root = p.getView(), pop = root.findViewById(R.id.ll_pop);
        // above is half of ll_pop's top offset, so inside the gap over it, and on is ll_pop's
        // vertical middle: a top of 200 and a height of 100 give 100 and 250.
        float above = pop.getTop() / 2f, on = pop.getTop() + pop.getHeight() / 2f;
        assertTrue("room above ll_pop", above > 0 && pop.getHeight() > 0);

        touch(root, MotionEvent.ACTION_DOWN, above);
        assertTrue("closes on release only", p.isShowing());
        touch(root, MotionEvent.ACTION_UP, above);
        assertFalse(p.isShowing());

        p = show(a);
        root = p.getView();
        touch(root, MotionEvent.ACTION_DOWN, on);
        touch(root, MotionEvent.ACTION_UP, on);
        TestHost.idle();
        assertFalse(p.isShowing());
    }
}
