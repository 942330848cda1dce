/*
 * Drives TimeSelectModule through a ReactHost as JavaScript would, then works the picker it puts
 * in host.activity. Each test sets values on the NumberPicker wheels under R.id.timepicker and
 * clicks the picker's buttons by id. It then checks the strings the callback received, the latest
 * toast, and whether the picker's views are still present.
 */
package com.ixlazo.wtapp.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixlazo.wtapp.R;
import com.ixlazo.wtapp.ReactHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The TimeSelectView module as JavaScript calls it: initType, then initStartEndView. */
@RunWith(RobolectricTestRunner.class)
public class TimeSelectTest {
    private ReactHost host;
    private TimeSelectModule module;
    /**
     * Holds the first argument of every callback and is never cleared, so a second open in the
     * same test still sees the earlier results.
     */
    private final List<Object> calls = new ArrayList<>();

    @Before
    public void setUp() {
        host = new ReactHost();
        module = host.module("TimeSelectView");
    }

    private void open(String type, String isShowBtn, String isShowses) {
        module.initType(type, isShowBtn, isShowses);
        module.initStartEndView(args -> calls.add(args[0]));
    }

    private View find(int id) {
        return host.activity.findViewById(id);
    }

    /**
     * Wheels come back in child order; the expected strings read that order as year, month, day,
     * then hour and minute for "datetime".
     */
    private NumberPicker[] wheels() {
        ViewGroup place = (ViewGroup) find(R.id.timepicker);
        NumberPicker[] wheels = new NumberPicker[place.getChildCount()];
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = (NumberPicker) place.getChildAt(i);
        }
        return wheels;
    }

    /**
     * Fills wheels from the first one onward and leaves any wheel past values.length unchanged;
     * months are calendar numbers, so 2 gives "02".
     */
    private void set(int... values) {
        NumberPicker[] wheels = wheels();
        for (int i = 0; i < values.length; i++) {
            wheels[i].setValue(values[i]);
        }
    }

    @Test
    public void aDateIsCalledBackAndThePickerClosed() {
        open("date", "false", "false");
        assertEquals(3, wheels().length);
        set(2001, 2, 3);
        find(R.id.tv_finish).performClick();
        assertEquals(List.of("2001-02-03"), calls);
        // Finishing removes the picker's views from the activity, so the lookup gives null.
        assertNull(find(R.id.tv_finish));

        open("date", "false", "false");
        find(R.id.tv_cancel).performClick();
        assertNull(find(R.id.tv_finish));
        // Cancel closes the picker without calling back, so the count stays at the one date from
        // before.
        assertEquals(1, calls.size());
    }

    @Test
    public void aRangeIsCalledBackOnceInOrder() {
        open("datetime", "true", "true");
        assertEquals(5, wheels().length);
        // Finishing before an end time is chosen only shows a toast asking for one and calls
        // nothing back.
        find(R.id.tv_finish).performClick();
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        set(2020, 5, 6, 7, 8);
        // The start, 2020-05-06 07:08, is kept while the wheels now take the end time.
        find(R.id.btn_end_time).performClick();
        set(2019, 1, 1, 0, 0);
        find(R.id.tv_finish).performClick();
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
        set(2021, 2, 29, 9, 30);
        find(R.id.tv_finish).performClick();
        // Both ends arrive in one string joined by "===", and the day 29 set for February 2021 is
        // read back as 28.
        assertEquals(List.of("2020-05-06 07:08===2021-02-28 09:30"), calls);
        assertNull(find(R.id.tv_finish));
    }

    @Test
    public void aYearButtonLimitsTheYearWheel() {
        open("date", "false", "true");
        find(R.id.tv_year_second).performClick();
        NumberPicker year = wheels()[0];
        assertEquals(1960, year.getMinValue());
        assertEquals(1970, year.getMaxValue());
        assertEquals(1969, year.getValue());
        assertEquals(Color.parseColor("#24AD9D"), ((TextView) find(R.id.tv_year_second)).getCurrentTextColor());
        assertEquals(Color.parseColor("#3C4B65"), ((TextView) find(R.id.tv_year)).getCurrentTextColor());
    }

    @Test
    public void initPushRegistersLifecycleCallbacks() {
        // Reads the Application's private callback list by reflection, so the check sees exactly
        // one more entry after initPush.
        List<?> callbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        int before = callbacks.size();
        module.initPush();
        assertEquals(before + 1, callbacks.size());
    }
}
