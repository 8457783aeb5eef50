/*
 * Gives React Native JavaScript a module, registered as "DynamicIcon", that turns components of
 * the app's own package on and off by icon key and maps each key to resources. One key string is
 * used three ways: appended to a fixed package prefix to form a component class name, used to pick
 * a mipmap for the recent-apps task entry in setAppIcon, and used to pick a notification resource
 * name in getAppIconName. setAppIcon enables only the requested component and disables nothing, so
 * turning other components off is left to androidDisableAllIcon. Both of these return silently
 * when there is no current Activity.
 */
package com.lorrevo.dynamicIcon;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static android.content.pm.PackageManager.DONT_KILL_APP;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.dieam.reactnativepushnotification.modules.c;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.mtelnet.watson.ph.R;

public class DynamicIconModule extends ReactContextBaseJavaModule {
    /**
     * Package-style prefix placed before every icon key to form a component class name; it is
     * fixed and separate from the runtime package name, which comes from the Activity.
     */
    private final String lorrevoIconPath = "com.lorrevo";

    /**
     * Each constant's value is identical to its own name, and these values are the keys JavaScript
     * passes in. APP_ICON_DEFAULT matches no case in either switch, so it reaches the default
     * branches and yields the same resources as any unknown key.
     */
    public static final String APP_ICON_HALLOWEEN_2020 = "APP_ICON_HALLOWEEN_2020",
            APP_ICON_CHRISTMAS = "APP_ICON_CHRISTMAS",
            APP_ICON_1010_2020 = "APP_ICON_1010_2020",
            APP_ICON_MID_AUTUMN_2020 = "APP_ICON_MID_AUTUMN_2020",
            APP_ICON_1111 = "APP_ICON_1111",
            APP_ICON_1212 = "APP_ICON_1212",
            APP_ICON_BLACK_FRIDAY = "APP_ICON_BLACK_FRIDAY",
            APP_ICON_VALENTINES_2021 = "APP_ICON_VALENTINES_2021",
            APP_ICON_CNY_2021 = "APP_ICON_CNY_2021",
            APP_ICON_WOMEN_2021 = "APP_ICON_WOMEN_2021",
            APP_ICON_WOMEN_2021_V2 = "APP_ICON_WOMEN_2021_V2",
            APP_ICON_LORREVO_ID_0505 = "APP_ICON_LORREVO_ID_0505",
            APP_ICON_LORREVO_MY_0505 = "APP_ICON_LORREVO_MY_0505",
            APP_ICON_LORREVO_MY_0505_V2 = "APP_ICON_LORREVO_MY_0505_V2",
            APP_ICON_LORREVO_MOTHER_DAY_2021 = "APP_ICON_LORREVO_MOTHER_DAY_2021",
            APP_ICON_LORREVO_ONLINE_BIRTHDAY = "APP_ICON_LORREVO_ONLINE_BIRTHDAY",
            APP_ICON_LORREVO_MY_0606 = "APP_ICON_LORREVO_MY_0606",
            APP_ICON_LORREVO_0606 = "APP_ICON_LORREVO_0606",
            APP_ICON_LORREVO_TW_0808 = "APP_ICON_LORREVO_TW_0808",
            APP_ICON_LORREVO_MY_0707 = "APP_ICON_LORREVO_MY_0707",
            APP_ICON_LORREVO_0618 = "APP_ICON_LORREVO_0618",
            APP_ICON_LORREVO_7TH_ANNIVERSARY = "APP_ICON_LORREVO_7TH_ANNIVERSARY",
            APP_ICON_LORREVO_1BAHT= "APP_ICON_LORREVO_1BAHT",
            APP_ICON_LORREVO_0808= "APP_ICON_LORREVO_0808",
            APP_ICON_LORREVO_0909= "APP_ICON_LORREVO_0909",
            APP_ICON_LORREVO_1010_2021= "APP_ICON_LORREVO_1010_2021",
            APP_ICON_LORREVO_MY_1010= "APP_ICON_LORREVO_MY_1010",
            APP_ICON_LORREVO_1111_2021= "APP_ICON_LORREVO_1111_2021",
            APP_ICON_LORREVO_XMAS_2021= "APP_ICON_LORREVO_XMAS_2021",
            APP_ICON_LORREVO_HK_XMAS_2021= "APP_ICON_LORREVO_HK_XMAS_2021",
            APP_ICON_LORREVO_MY_XMAS_2021 = "APP_ICON_LORREVO_MY_XMAS_2021",
            APP_ICON_LORREVO_BLACK_FRIDAY_2021 = "APP_ICON_LORREVO_BLACK_FRIDAY_2021",
            APP_ICON_LORREVO_1212_2021 = "APP_ICON_LORREVO_1212_2021",
            APP_ICON_LORREVO_MY_1212_2021 = "APP_ICON_LORREVO_MY_1212_2021",
            APP_ICON_WTCPH = "APP_ICON_WTCPH",
            APP_ICON_WTCMY = "APP_ICON_WTCMY",
            APP_ICON_DEFAULT = "APP_ICON_DEFAULT",
            APP_ICON_LORREVO_0404="APP_ICON_LORREVO_0404",
            APP_ICON_LORREVO_CYBER_MONDAY_2021 = "APP_ICON_LORREVO_CYBER_MONDAY_2021"
            ;

    /**
     * Example: "APP_ICON_CHRISTMAS" gives "com.lorrevo.APP_ICON_CHRISTMAS". PackageManager needs a
     * component of exactly that name to exist in the package.
     */
    private String getComponentPath(String componentName){
        return lorrevoIconPath + "." + componentName;
    }

    /**
     * Sets the task entry shown in the recent-apps list to the app's label plus the bitmap decoded
     * from logoResId. The context must be an Activity, because it is cast to Activity before the
     * call; any other Context type throws ClassCastException on API 21 and above.
     */
    public static void handleBackgroundAppIcon(Context context, int logoResId) {
        // Both the TaskDescription(String, Bitmap) constructor and Activity.setTaskDescription
        // came with API 21, so on older releases this method does nothing at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), logoResId);
            // getApplicationLabel returns a CharSequence; String.valueOf turns it into the String
            // that the TaskDescription constructor takes.
            String label = String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(label ,bm);
            ((Activity) context).setTaskDescription(taskDescription);
        }
    }



    public DynamicIconModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this exact name, so renaming it breaks every caller
        // on the JavaScript side.
        return "DynamicIcon";
    }

    /**
     * Disables the component for each key in iconLists, so none of those components stay enabled.
     * An empty array makes no calls. DONT_KILL_APP keeps the app's process alive while the setting
     * changes.
     */
    @ReactMethod
    public void androidDisableAllIcon(ReadableArray iconLists) {
        Activity activity = getCurrentActivity();
        // Called from JavaScript, this may run when no Activity is in the foreground; the request
        // is then dropped with no error sent back.
        if (activity == null) {
          return;
        }
        String packageName = activity.getPackageName();
        // toArrayList turns the bridge array into a Java list, and each element is turned into a
        // key by toString, so any element type yields some component name.
        for ( Object icon : iconLists.toArrayList()) {
            activity.getPackageManager().setComponentEnabledSetting(
                new ComponentName(packageName, getComponentPath(icon.toString())),
              COMPONENT_ENABLED_STATE_DISABLED,
              DONT_KILL_APP);
        }
    }

    /**
     * Lets JavaScript read the notification resource name for a key without changing anything. The
     * promise is always resolved and never rejected, but a null iconName throws before resolve,
     * because a switch on a null String throws NullPointerException.
     */
    @ReactMethod
    public void getAppIconName(String iconName,Promise promise) {
        promise.resolve(getAppIconName(iconName));
    }

    /**
     * Points the recent-apps entry at the key's mipmap, publishes the notification resource name,
     * then enables the key's component. It never disables the component that was enabled before,
     * so a caller that wants only one active must disable the rest with androidDisableAllIcon.
     */
    @ReactMethod
    public void setAppIcon(String iconName) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }

        String packageName = activity.getPackageName();
        int appIconValue;
        // The notification name is worked out before the mipmap switch, and both lookups use the
        // same key, so they always agree on which case applies.
        String appIcon = getAppIconName(iconName);
        // Picks the mipmap id for the task entry. As with getAppIconName, a null iconName throws
        // NullPointerException here.
        switch (iconName) {
            case APP_ICON_HALLOWEEN_2020:
                appIconValue = R.mipmap.app_icon_lorrevo_halloween_2020;
                break;
            case APP_ICON_CHRISTMAS:
                appIconValue = R.mipmap.app_icon_lorrevo_christmas;
                break;
            case APP_ICON_WTCPH:
                appIconValue = R.mipmap.app_icon_lorrevo_ph;
                break;
            case APP_ICON_WTCMY:
                appIconValue = R.mipmap.app_icon_lorrevo_my;
                break;
            case APP_ICON_1010_2020:
                appIconValue = R.mipmap.app_icon_lorrevo_1010_2020;
                break;
            case APP_ICON_MID_AUTUMN_2020:
                appIconValue = R.mipmap.app_icon_lorrevo_mid_autumn_2020;
                break;
            case APP_ICON_1111:
                appIconValue = R.mipmap.app_icon_lorrevo_1111;
                break;
            case APP_ICON_1212:
                appIconValue = R.mipmap.app_icon_lorrevo_1212;
                break;
            case APP_ICON_BLACK_FRIDAY:
                appIconValue = R.mipmap.app_icon_lorrevo_black_friday;
                break;
            case APP_ICON_VALENTINES_2021:
                appIconValue = R.mipmap.app_icon_lorrevo_valentines_day;
                break;
            case APP_ICON_CNY_2021:
                appIconValue = R.mipmap.app_icon_lorrevo_cny;
                break;
            case APP_ICON_WOMEN_2021:
                appIconValue = R.mipmap.app_icon_lorrevo_international_womens_day;
                break;
            case APP_ICON_WOMEN_2021_V2:
                appIconValue = R.mipmap.app_icon_lorrevo_international_womens_day_v2;
                break;
            case APP_ICON_LORREVO_0404:
                appIconValue = R.mipmap.app_icon_lorrevo_0404;
                break;
            case APP_ICON_LORREVO_MOTHER_DAY_2021:
                appIconValue = R.mipmap.app_icon_lorrevo_mother_day_2021;
                break;
            case APP_ICON_LORREVO_MY_0505_V2:
                appIconValue = R.mipmap.app_icon_lorrevo_my_0505_v2;
                break;
            case APP_ICON_LORREVO_ID_0505:
                appIconValue = R.mipmap.app_icon_lorrevo_id_0505;
                break;
            case APP_ICON_LORREVO_MY_0505:
                appIconValue = R.mipmap.app_icon_lorrevo_my_0505;
                break;
            case APP_ICON_LORREVO_ONLINE_BIRTHDAY:
                appIconValue = R.mipmap.app_icon_lorrevo_online_birthday;
                break;
            case APP_ICON_LORREVO_0606:
               appIconValue = R.mipmap.app_icon_lorrevo_0606;
               break;
            case APP_ICON_LORREVO_MY_0606:
                appIconValue = R.mipmap.app_icon_lorrevo_my_0606;
                break;
            case APP_ICON_LORREVO_TW_0808:
                appIconValue = R.mipmap.app_icon_lorrevo_tw_0808;
                break;
            case APP_ICON_LORREVO_MY_0707:
                appIconValue = R.mipmap.app_icon_lorrevo_my_0707;
                break;
            case APP_ICON_LORREVO_0618:
                appIconValue = R.mipmap.app_icon_lorrevo_0618;
                break;
            case APP_ICON_LORREVO_7TH_ANNIVERSARY:
                appIconValue = R.mipmap.app_icon_lorrevo_7th_anniversary;
                break;
            case APP_ICON_LORREVO_1BAHT:
                appIconValue = R.mipmap.app_icon_lorrevo_1baht;
                break;
            case APP_ICON_LORREVO_0808:
                appIconValue = R.mipmap.app_icon_lorrevo_0808;
                break;
            case APP_ICON_LORREVO_0909:
                appIconValue = R.mipmap.app_icon_lorrevo_0909;
                break;
            case APP_ICON_LORREVO_1010_2021:
                appIconValue = R.mipmap.app_icon_lorrevo_1010_2021;
                break;
            case APP_ICON_LORREVO_MY_1010:
                appIconValue = R.mipmap.app_icon_lorrevo_my_1010;
                break;
            case APP_ICON_LORREVO_1111_2021:
                appIconValue = R.mipmap.app_icon_lorrevo_1111_2021;
                break;
            case APP_ICON_LORREVO_XMAS_2021:
                appIconValue = R.mipmap.app_icon_lorrevo_xmas_2021;
                break;
            case APP_ICON_LORREVO_HK_XMAS_2021:
                appIconValue = R.mipmap.app_icon_lorrevo_hk_xmas_2021;
                break;
            case APP_ICON_LORREVO_MY_XMAS_2021:
                appIconValue = R.mipmap.app_icon_lorrevo_my_xmas_2021;
                break;
            case APP_ICON_LORREVO_BLACK_FRIDAY_2021:
                appIconValue = R.mipmap.app_icon_lorrevo_black_friday_2021;
                break;
            case APP_ICON_LORREVO_1212_2021:
                appIconValue = R.mipmap.app_icon_lorrevo_1212_2021;
                break;
            case APP_ICON_LORREVO_MY_1212_2021:
                appIconValue = R.mipmap.app_icon_lorrevo_my_1212_2021;
                break;
            case APP_ICON_LORREVO_CYBER_MONDAY_2021:
                appIconValue = R.mipmap.app_icon_lorrevo_cyber_monday_2021;
                break;
            // Keys with no case, such as APP_ICON_DEFAULT or a mistyped key, get the default
            // mipmap. Only the task entry falls back this way: the component enabled below is
            // still built from the raw key.
            default:
                appIconValue = R.mipmap.app_icon_lorrevo_default;
        }


        // Receives the notification resource name, for example
        // "app_icon_lorrevo_christmas_notification" for APP_ICON_CHRISTMAS. It is set before the
        // icon switch.
        c.d = appIcon;
        // The Activity is passed as the Context, which meets the cast in handleBackgroundAppIcon.
        // This runs before the component is enabled, so a failure here leaves the component
        // setting unchanged.
        handleBackgroundAppIcon(activity, appIconValue);
        // The component name is built from iconName itself, not from the chosen resource. For
        // example, APP_ICON_WTCPH enables the component named by the prefix plus
        // ".APP_ICON_WTCPH", while the task entry uses the mipmap app_icon_lorrevo_ph.
        activity.getPackageManager().setComponentEnabledSetting(
                new ComponentName(packageName, getComponentPath(iconName)),
                COMPONENT_ENABLED_STATE_ENABLED,
                DONT_KILL_APP);
      }

    /**
     * Maps a key to a notification resource name as a plain string, not a resource id. In every
     * case here, the string is the name of the mipmap that setAppIcon picks for the same key with
     * "_notification" added. For example, APP_ICON_1BAHT gives mipmap app_icon_lorrevo_1baht and
     * the string "app_icon_lorrevo_1baht_notification". A new key needs matching cases in both
     * switches to keep this pairing.
     */
    private String getAppIconName(String iconName) {
        switch (iconName) {
            case APP_ICON_HALLOWEEN_2020:
                return "app_icon_lorrevo_halloween_2020_notification";
            case APP_ICON_CHRISTMAS:
                return "app_icon_lorrevo_christmas_notification";
            case APP_ICON_WTCPH:
                return "app_icon_lorrevo_ph_notification";
            case APP_ICON_WTCMY:
                return "app_icon_lorrevo_my_notification";
            case APP_ICON_1010_2020:
                return "app_icon_lorrevo_1010_2020_notification";
            case APP_ICON_MID_AUTUMN_2020:
                return "app_icon_lorrevo_mid_autumn_2020_notification";
            case APP_ICON_1111:
                return "app_icon_lorrevo_1111_notification";
            case APP_ICON_1212:
                return "app_icon_lorrevo_1212_notification";
            case APP_ICON_BLACK_FRIDAY:
                return "app_icon_lorrevo_black_friday_notification";
            case APP_ICON_VALENTINES_2021:
                return "app_icon_lorrevo_valentines_day_notification";
            case APP_ICON_CNY_2021:
                return "app_icon_lorrevo_cny_notification";
            case APP_ICON_WOMEN_2021:
                return "app_icon_lorrevo_international_womens_day_notification";
            case APP_ICON_WOMEN_2021_V2:
                return "app_icon_lorrevo_international_womens_day_v2_notification";
            case APP_ICON_LORREVO_0404:
                return "app_icon_lorrevo_0404_notification";
            case APP_ICON_LORREVO_MOTHER_DAY_2021:
                return "app_icon_lorrevo_mother_day_2021_notification";
            case APP_ICON_LORREVO_ID_0505:
                return "app_icon_lorrevo_id_0505_notification";
            case APP_ICON_LORREVO_MY_0505_V2:
                return "app_icon_lorrevo_my_0505_v2_notification";
            case APP_ICON_LORREVO_MY_0505:
                return "app_icon_lorrevo_my_0505_notification";
            case APP_ICON_LORREVO_ONLINE_BIRTHDAY:
                return "app_icon_lorrevo_online_birthday_notification";
            case APP_ICON_LORREVO_0606:
                return "app_icon_lorrevo_0606_notification";
            case APP_ICON_LORREVO_MY_0606:
                return "app_icon_lorrevo_my_0606_notification";
            case APP_ICON_LORREVO_TW_0808:
                return "app_icon_lorrevo_tw_0808_notification";
            case APP_ICON_LORREVO_MY_0707:
                return "app_icon_lorrevo_my_0707_notification";
            case APP_ICON_LORREVO_0618:
                return "app_icon_lorrevo_0618_notification";
            case APP_ICON_LORREVO_7TH_ANNIVERSARY:
                return "app_icon_lorrevo_7th_anniversary_notification";
            case APP_ICON_LORREVO_1BAHT:
                return "app_icon_lorrevo_1baht_notification";
            case APP_ICON_LORREVO_0808:
                return "app_icon_lorrevo_0808_notification";
            case APP_ICON_LORREVO_1010_2021:
                return "app_icon_lorrevo_1010_2021_notification";
            case APP_ICON_LORREVO_0909:
                return "app_icon_lorrevo_0909_notification";
            case APP_ICON_LORREVO_MY_1010:
                return "app_icon_lorrevo_my_1010_notification";
            case APP_ICON_LORREVO_1111_2021:
                return "app_icon_lorrevo_1111_2021_notification";
            case APP_ICON_LORREVO_XMAS_2021:
                return "app_icon_lorrevo_xmas_2021_notification";
            case APP_ICON_LORREVO_HK_XMAS_2021:
                return "app_icon_lorrevo_hk_xmas_2021_notification";
            case APP_ICON_LORREVO_MY_XMAS_2021:
                return "app_icon_lorrevo_my_xmas_2021_notification";
            case APP_ICON_LORREVO_BLACK_FRIDAY_2021:
                return "app_icon_lorrevo_black_friday_2021_notification";
            case APP_ICON_LORREVO_1212_2021:
                return "app_icon_lorrevo_1212_2021_notification";
            case APP_ICON_LORREVO_MY_1212_2021:
                return "app_icon_lorrevo_my_1212_2021_notification";
            case APP_ICON_LORREVO_CYBER_MONDAY_2021:
                return "app_icon_lorrevo_cyber_monday_2021_notification";
            // Unknown keys and APP_ICON_DEFAULT end up here. This matches the default mipmap
            // branch in setAppIcon, so the fallback pairing stays the same.
            default:
                return "app_icon_lorrevo_default_notification";
        }
    }
}
