// A small replacement of the AndroidPicker library (cn.qqtheme.framework), written for this project:
// only the members the app calls. A dialog with year/month/day/hour/minute wheels (24-hour time)
// kept inside the given ranges; "确定" hands the zero-padded values to the listener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTimePicker {

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    private final Activity activity;
    private boolean canceledOnTouchOutside = true;
    private boolean useWeight;
    private int topPadding;
    private boolean resetWhileWheel = true;
    private int startYear, startMonth = 1, startDay = 1, endYear, endMonth = 12, endDay = 31;
    private int startHour = 0, startMinute = 0, endHour = 23, endMinute = 59;
    private OnYearMonthDayTimePickListener listener;
    private NumberPicker year, month, day, hour, minute;

    /** mode: the time mode; this replacement always offers 24-hour time. */
    public DateTimePicker(Activity activity, int mode) {
        this.activity = activity;
        startYear = Calendar.getInstance().get(Calendar.YEAR);
        endYear = startYear + 10;
    }

    public void setCanceledOnTouchOutside(boolean canceled) {
        canceledOnTouchOutside = canceled;
    }

    /** true: the columns share the width equally. */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setDateRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setTimeRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    /** true: turning a column puts the columns below it back to their first value; false: they keep theirs. */
    public void setResetWhileWheel(boolean reset) {
        resetWhileWheel = reset;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.listener = listener;
    }

    /**
     * The library shows this picker as a popup pinned to the bottom of the screen with its own
     * wheel views, while this stub opens an ordinary centred AlertDialog built from platform
     * NumberPickers, each with a text label under it.
     */
    public void show() {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        row.setPadding(0, topPadding, 0, 0);
        year = column(row, "年", false);
        month = column(row, "月", true);
        day = column(row, "日", true);
        hour = column(row, "时", true);
        minute = column(row, "分", true);

        year.setMinValue(startYear);
        year.setMaxValue(endYear);
        year.setValue(startYear);
        yearChanged(true);
        hour.setMinValue(startHour);
        hour.setMaxValue(endHour);
        hour.setValue(Math.max(startHour, Math.min(endHour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY))));
        hourChanged(true);
        year.setOnValueChangedListener((p, o, n) -> yearChanged(resetWhileWheel));
        month.setOnValueChangedListener((p, o, n) -> monthChanged(resetWhileWheel));
        hour.setOnValueChangedListener((p, o, n) -> hourChanged(resetWhileWheel));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    if (listener != null) {
                        listener.onDateTimePicked(String.valueOf(year.getValue()), pad(month.getValue()),
                                pad(day.getValue()), pad(hour.getValue()), pad(minute.getValue()));
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    private void yearChanged(boolean reset) {
        int y = year.getValue();
        limit(month, y == startYear ? startMonth : 1, y == endYear ? endMonth : 12, reset);
        monthChanged(reset);
    }

    private void monthChanged(boolean reset) {
        int y = year.getValue(), m = month.getValue();
        int days = new GregorianCalendar(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        int first = y == startYear && m == startMonth ? Math.min(startDay, days) : 1;
        int last = y == endYear && m == endMonth ? Math.min(endDay, days) : days;
        limit(day, first, last, reset);
    }

    private void hourChanged(boolean reset) {
        int h = hour.getValue();
        limit(minute, h == startHour ? startMinute : 0, h == endHour ? endMinute : 59, reset);
    }

    private static void limit(NumberPicker picker, int min, int max, boolean reset) {
        int old = picker.getValue();
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(reset ? min : Math.max(min, Math.min(max, old)));
    }

    private NumberPicker column(LinearLayout row, String unit, boolean padded) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        NumberPicker picker = new NumberPicker(activity);
        if (padded) {
            picker.setFormatter(DateTimePicker::pad);
        }
        column.addView(picker);
        TextView label = new TextView(activity);
        label.setText(unit);
        column.addView(label);
        row.addView(column, useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return picker;
    }

    private static String pad(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
