/*
 * Checks that ComponentsPackage registers exactly four native modules and two view managers under
 * the names JavaScript uses, and that FilterImage is served by FilterImageViewManager.
 */
package com.ixlazo.wtapp.components;

import static org.junit.Assert.assertEquals;

import com.ixlazo.wtapp.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ComponentsPackageTest {

    @Test
    public void registersEachModuleAndViewUnderItsJavaScriptName() {
        ReactHost host = new ReactHost();
        // Comparing sets ignores order, but any extra or missing name fails.
        assertEquals(new HashSet<>(Arrays.asList("DocScanNative", "OutputFilterImg", "TimeSelectView", "RctOCRDemo")), host.modules.keySet());
        assertEquals(new HashSet<>(Arrays.asList("DocCropView", "FilterImage")), host.managers.keySet());
        assertEquals(com.galromex.filter.FilterImageViewManager.class, host.managers.get("FilterImage").getClass());
    }
}
