// Stand-in for the com.zh.dialog date wheel, written from this app's calls.
package com.zh.dialog.wheel.wheelview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A year/month/day picker on the three NumberPickers (ids np_year, np_month, np_day) of the app's
 * "timepicker" layout. Only the date is picked. getTime() gives "yyyy-MM-dd".
 */
public class WheelMain {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    /** Screen height, set by the caller (kept for the caller; the pickers size themselves). */
    public int screenheight;

    private final NumberPicker npYear;
    private final NumberPicker npMonth;
    private final NumberPicker npDay;

    public WheelMain(View view, boolean hasSelectTime) {
        npYear = find(view, "np_year");
        npMonth = find(view, "np_month");
        npDay = find(view, "np_day");
    }

    private static NumberPicker find(View view, String name) {
        Context context = view.getContext();
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        NumberPicker picker = view.findViewById(id);
        if (picker == null) throw new IllegalArgumentException("the view has no NumberPicker " + name);
        return picker;
    }

    /** month is zero-based, as Calendar.MONTH. */
    public void initDateTimePicker(int year, int month, int day) {
        npYear.setMinValue(START_YEAR);
        npYear.setMaxValue(END_YEAR);
        npYear.setValue(year);
        npMonth.setMinValue(1);
        npMonth.setMaxValue(12);
        npMonth.setValue(month + 1);
        npDay.setMinValue(1);
        updateDays();
        npDay.setValue(day);
        NumberPicker.OnValueChangeListener refresh = (picker, oldVal, newVal) -> updateDays();
        npYear.setOnValueChangedListener(refresh);
        npMonth.setOnValueChangedListener(refresh);
    }

    private void updateDays() {
        Calendar calendar = new GregorianCalendar(npYear.getValue(), npMonth.getValue() - 1, 1);
        npDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public String getTime() {
        return String.format(Locale.US, "%04d-%02d-%02d", npYear.getValue(), npMonth.getValue(), npDay.getValue());
    }
}
