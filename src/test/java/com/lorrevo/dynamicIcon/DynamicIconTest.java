/*
 * Tests for the DynamicIcon React Native module, which switches the app's launcher icon by
 * changing the enabled state of aliases whose class names are built from the icon name. It also
 * sets the running task's icon and leaves a string in c.d. The module helper builds the module the
 * way React Native would, through DynamicIconPackage and a ReactApplicationContext, and gives it a
 * resumed activity when asked. The tests then read the alias states from the package manager, the
 * task icon from the activity's task description, and the value of c.d.
 */
package com.lorrevo.dynamicIcon;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;

import com.dieam.reactnativepushnotification.modules.c;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.mtelnet.watson.ph.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DynamicIconTest {
    /**
     * Set only when the module helper is asked for an activity; taskIcon reads it, so it is used
     * only in tests that passed true.
     */
    private Activity activity;

    @Before
    public void resetName() {
        // c.d is static, so a value written by one test could be seen by the next; resetting it
        // lets the no-activity test show that nothing was written.
        c.d = "unset";
    }

    /** Does React Native's part: a context, with the current activity when one is given. */
    private DynamicIconModule module(boolean withActivity) {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        if (withActivity) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            // onHostResume makes the activity the context's current activity, and the test without
            // one shows the module changes nothing when it is missing.
            context.onHostResume(activity);
        }
        // The package's first module is taken and its name is checked, so a change in the list's
        // order fails on the name rather than at the cast.
        NativeModule module = new DynamicIconPackage().createNativeModules(context).get(0);
        assertEquals("DynamicIcon", module.getName());
        return (DynamicIconModule) module;
    }

    private int state(String icon) {
        return RuntimeEnvironment.getApplication().getPackageManager().getComponentEnabledSetting(
                new ComponentName("com.mtelnet.watson.ph", "com.lorrevo." + icon));
    }

    private int taskIcon() {
        // The task description is read from Activity's private mTaskDescription field by
        // reflection.
        ActivityManager.TaskDescription description = ReflectionHelpers.getField(activity, "mTaskDescription");
        android.graphics.Bitmap icon = description.getIcon();
        // the task description keeps a copy of the decoded bitmap
        while (shadowOf(icon).getCreatedFromResId() == -1 && shadowOf(icon).getCreatedFromBitmap() != null) {
            icon = shadowOf(icon).getCreatedFromBitmap();
        }
        return shadowOf(icon).getCreatedFromResId();
    }

    private String resolvedName(DynamicIconModule module, String icon) {
        String[] name = new String[1];
        // name[0] is read right after the call, so the promise has to be settled before
        // getAppIconName returns; a rejection shows up as the word rejected.
        module.getAppIconName(icon, new PromiseImpl(args -> name[0] = (String) args[0], args -> name[0] = "rejected"));
        return name[0];
    }

    @Test
    public void setAppIconEnablesTheAliasAndDisableAllTurnsThemOff() {
        DynamicIconModule module = module(true);
        module.setAppIcon("APP_ICON_CHRISTMAS");
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state("APP_ICON_CHRISTMAS"));
        assertEquals(R.mipmap.app_icon_lorrevo_christmas, taskIcon());
        // setAppIcon sets the task icon and c.d as well as enabling the alias.
        assertEquals("app_icon_lorrevo_christmas_notification", c.d);

        // Every name in the array is disabled, including APP_ICON_1111, which was never enabled.
        module.androidDisableAllIcon(JavaOnlyArray.of("APP_ICON_CHRISTMAS", "APP_ICON_1111"));
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state("APP_ICON_CHRISTMAS"));
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state("APP_ICON_1111"));
    }

    @Test
    public void unknownNameUsesTheDefaultIconAndName() {
        DynamicIconModule module = module(true);
        module.setAppIcon("APP_ICON_DEFAULT");
        assertEquals(R.mipmap.app_icon_lorrevo_default, taskIcon());
        assertEquals("app_icon_lorrevo_default_notification", c.d);
        // APP_ICON_NEXT_YEAR is not a known name and falls back to the default, while
        // APP_ICON_VALENTINES_2021 resolves to the valentines name.
        assertEquals("app_icon_lorrevo_default_notification", resolvedName(module, "APP_ICON_NEXT_YEAR"));
        assertEquals("app_icon_lorrevo_valentines_day_notification", resolvedName(module, "APP_ICON_VALENTINES_2021"));
    }

    @Test
    public void withoutACurrentActivityNothingChanges() {
        DynamicIconModule module = module(false);
        module.setAppIcon("APP_ICON_1212");
        module.androidDisableAllIcon(JavaOnlyArray.of("APP_ICON_DEFAULT"));
        // COMPONENT_ENABLED_STATE_DEFAULT means the setting was never changed, so neither call
        // reached the package manager.
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, state("APP_ICON_1212"));
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, state("APP_ICON_DEFAULT"));
        assertEquals("unset", c.d);
    }
}
