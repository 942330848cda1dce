package com.ixlazo.wtapp.components;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.ixlazo.wtapp.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A date/time picker shown over the decor view: one NumberPicker wheel for each field that setType
 * shows, kept within the start and end dates.
 */
public class WTTimePickerView {
    // The Calendar fields of the six wheels, in setType's order.
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final NumberPicker[] mWheels = new NumberPicker[6];
    private View mView;

    Calendar selected = Calendar.getInstance();
    Calendar start = new GregorianCalendar(1900, 0, 1);
    Calendar end = new GregorianCalendar(2100, 11, 31);
    int layoutRes;
    CustomListener customListener;
    ViewGroup decorView;
    int textSizeSp = 18;
    boolean[] type = {true, true, true, false, false, false};
    String[] labels = {"", "", "", "", "", ""};
    float lineSpacingMultiplier = 1.6f;
    boolean centerLabel;
    int dividerColor = Color.LTGRAY;

    WTTimePickerView(Context context, OnTimeSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** Inflates the layout into the decor view, adds the wheels and hands it to the CustomListener. */
    public void show() {
        mView = LayoutInflater.from(mContext).inflate(layoutRes, decorView, false);
        LinearLayout place = (LinearLayout) mView.findViewById(R.id.timepicker);
        // The place's colour shows as a line above and below the wheels.
        place.setBackgroundColor(dividerColor);
        place.setPadding(0, 2, 0, 2);
        float textPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                mContext.getResources().getDisplayMetrics());
        for (int i = 0; i < 6; i++) {
            if (!type[i]) {
                continue;
            }
            final String label = labels[i];
            NumberPicker wheel = new NumberPicker(mContext);
            wheel.setBackgroundColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextSize(textPx);
            }
            if (!centerLabel) {
                wheel.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return value + label;
                    }
                });
            }
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selected = readWheels();
                    refresh();
                }
            });
            // Three rows show, each the text's height times the line spacing.
            place.addView(wheel, new LinearLayout.LayoutParams(0, Math.round(3 * textPx * lineSpacingMultiplier), 1));
            if (centerLabel) {
                TextView labelView = new TextView(mContext);
                labelView.setText(label);
                place.addView(labelView);
            }
            mWheels[i] = wheel;
        }
        refresh();
        decorView.addView(mView);
        customListener.customLayout(mView);
    }

    public void dismiss() {
        if (mView != null) {
            decorView.removeView(mView);
            mView = null;
        }
    }

    /** Tells the listener the date on the wheels. */
    public void returnData() {
        selected = readWheels();
        refresh();
        mListener.onTimeSelect(selected.getTime(), mView);
    }

    public void setDate(Calendar date) {
        selected = (Calendar) date.clone();
        refresh();
    }

    public void setStartEndDate(Calendar startDate, Calendar endDate, Calendar selectedDate) {
        start = startDate;
        end = endDate;
        setDate(selectedDate);
    }

    /** The selected date with the shown wheels' values; a day past the month's end is its last day. */
    private Calendar readWheels() {
        Calendar date = (Calendar) selected.clone();
        int day = mWheels[2] != null ? mWheels[2].getValue() : date.get(Calendar.DAY_OF_MONTH);
        date.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (mWheels[i] != null && i != 2) {
                date.set(FIELDS[i], mWheels[i].getValue() - (i == 1 ? 1 : 0));
            }
        }
        date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return date;
    }

    /** Brings the selected date within the range and shows it on the wheels. */
    private void refresh() {
        if (selected.before(start)) {
            selected = (Calendar) start.clone();
        } else if (selected.after(end)) {
            selected = (Calendar) end.clone();
        }
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = mWheels[i];
            if (wheel == null) {
                continue;
            }
            // Months show as 1..12.
            int offset = i == 1 ? 1 : 0;
            wheel.setMinValue(i == 0 ? start.get(Calendar.YEAR) : selected.getActualMinimum(FIELDS[i]) + offset);
            wheel.setMaxValue(i == 0 ? end.get(Calendar.YEAR) : selected.getActualMaximum(FIELDS[i]) + offset);
            wheel.setValue(selected.get(FIELDS[i]) + offset);
        }
    }
}
