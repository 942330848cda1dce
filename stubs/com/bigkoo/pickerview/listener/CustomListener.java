/*
 * Stand-in for the Android-PickerView library's listener (not served by any registry); only the
 * method the project calls. See README.md, "Stand-ins".
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Handed the picker's inflated custom layout, to bind its views. */
public interface CustomListener {
    void customLayout(View v);
}
