/*
 * Stand-in for the push-notification library's class that holds the notification icon's
 * resource name (not served in this form); d is the name its notifications use.
 */
package com.dieam.reactnativepushnotification.modules;

public class c {
    public static String d = "app_icon_lorrevo_default_notification";
}
