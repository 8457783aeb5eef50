/*
 * Registers one native module, built from the React context, with React Native, and no view
 * managers.
 */
package com.lorrevo.dynamicIcon;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/** Hands DynamicIconModule to React Native; the app lists this package in its ReactNativeHost. */
public class DynamicIconPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module instance is made each time React Native asks this package for its modules.
        return Collections.singletonList(new DynamicIconModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
