/*
 * Manual run of the DynamicIcon module under Robolectric. It builds the module with a resumed
 * activity, calls setAppIcon, getAppIconName and androidDisableAllIcon in that order, and prints
 * the alias state and c.d after the changes. The icon system property picks the name, and
 * APP_ICON_CHRISTMAS is used when it is not set.
 */
package run;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.dieam.reactnativepushnotification.modules.c;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lorrevo.dynamicIcon.DynamicIconModule;
import com.lorrevo.dynamicIcon.DynamicIconPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does React Native's part for the DynamicIcon module and prints what it changes.
 * mvn -q test -Dtest=DynamicIconRun [-Dicon=APP_ICON_CHRISTMAS]
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicIconRun {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The context wraps the activity's application context and is then resumed with the
        // activity, so the module has a current activity to act on.
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplicationContext());
        context.onHostResume(activity);
        DynamicIconModule module = null;
        // The module is chosen by name rather than position; if none matches, module stays null
        // and the first call throws NullPointerException.
        for (NativeModule candidate : new DynamicIconPackage().createNativeModules(context)) {
            if (candidate.getName().equals("DynamicIcon")) module = (DynamicIconModule) candidate;
        }
        String icon = System.getProperty("icon", "APP_ICON_CHRISTMAS");

        // JavaScript: DynamicIcon.setAppIcon(icon)
        module.setAppIcon(icon);
        System.out.println("after setAppIcon(" + icon + "): " + state(activity, icon) + ", notification icon " + c.d);
        // JavaScript: DynamicIcon.getAppIconName(icon).then(name => ...)
        module.getAppIconName(icon, new PromiseImpl(args -> System.out.println("getAppIconName resolved: " + args[0]),
                args -> System.out.println("getAppIconName rejected")));
        // JavaScript: DynamicIcon.androidDisableAllIcon([icon, "APP_ICON_1111"])
        module.androidDisableAllIcon(JavaOnlyArray.of(icon, "APP_ICON_1111"));
        // APP_ICON_1111 is printed too, showing it is disabled even though it was never enabled.
        System.out.println("after androidDisableAllIcon: " + state(activity, icon) + ", APP_ICON_1111 " + state(activity, "APP_ICON_1111"));
    }

    /**
     * The alias class is a fixed prefix plus the icon name, and any state other than enabled or
     * disabled, such as never changed, prints as default.
     */
    private static String state(Activity activity, String icon) {
        int state = activity.getPackageManager().getComponentEnabledSetting(
                new ComponentName(activity.getPackageName(), "com.lorrevo." + icon));
        return "com.lorrevo." + icon + (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? " enabled"
                : state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? " disabled" : " default");
    }
}
