package com.ixlazo.wtapp.components;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.galromex.filter.FilterImageViewManager;
import com.ixlazo.rnocrsmear.RNOcrSmearModule;

import java.util.Arrays;
import java.util.List;

/**
 * The app's start: hands React Native every native module and view manager that JS drives.
 */
public class ComponentsPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new DocScanNative(reactContext),
                new OutputFilterImg(reactContext),
                new TimeSelectModule(reactContext),
                new RNOcrSmearModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Two managers answer "FilterImage"; the galromex one also reloads on resize and saves the
        // filtered copy, so it is the one registered.
        return Arrays.<ViewManager>asList(
                new DocCropViewManager(),
                new FilterImageViewManager());
    }
}
