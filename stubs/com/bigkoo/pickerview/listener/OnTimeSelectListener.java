/*
 * Stand-in for the Android-PickerView library's listener (not served by any registry); only the
 * method the project calls. See README.md, "Stand-ins".
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Told the date on the picker's wheels. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
