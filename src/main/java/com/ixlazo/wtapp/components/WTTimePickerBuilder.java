package com.ixlazo.wtapp.components;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Sets up a WTTimePickerView: its layout, the wheels it shows and the dates they start on.
 */
public class WTTimePickerBuilder {
    private final WTTimePickerView mPicker;

    public WTTimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mPicker = new WTTimePickerView(context, listener);
    }

    public WTTimePickerBuilder setDate(Calendar date) {
        mPicker.selected = (Calendar) date.clone();
        return this;
    }

    public WTTimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        mPicker.start = startDate;
        mPicker.end = endDate;
        return this;
    }

    /** The layout must hold a LinearLayout @id/timepicker, where the wheels go. */
    public WTTimePickerBuilder setLayoutRes(int layoutRes, CustomListener customListener) {
        mPicker.layoutRes = layoutRes;
        mPicker.customListener = customListener;
        return this;
    }

    public WTTimePickerBuilder setDecorView(ViewGroup decorView) {
        mPicker.decorView = decorView;
        return this;
    }

    public WTTimePickerBuilder setContentTextSize(int textSizeSp) {
        mPicker.textSizeSp = textSizeSp;
        return this;
    }

    /** Which wheels show: year, month, day, hour, minute, second. */
    public WTTimePickerBuilder setType(boolean[] type) {
        mPicker.type = type;
        return this;
    }

    public WTTimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        mPicker.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public WTTimePickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        mPicker.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    /** True: each label stands once beside its wheel; false: on every row of it. */
    public WTTimePickerBuilder isCenterLabel(boolean centerLabel) {
        mPicker.centerLabel = centerLabel;
        return this;
    }

    public WTTimePickerBuilder setDividerColor(int dividerColor) {
        mPicker.dividerColor = dividerColor;
        return this;
    }

    public WTTimePickerView build() {
        return mPicker;
    }
}
