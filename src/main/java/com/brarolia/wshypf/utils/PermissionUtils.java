package com.brarolia.wshypf.utils;

import android.app.Activity;

import com.brarolia.wshypf.rxbus.RxBus;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * Asks for a runtime permission and posts the answer on RxBus with {@code busCode}: "1" granted,
 * "2" denied.
 */
public class PermissionUtils {

    public static void request(Activity activity, final int busCode, String permission) {
        // The answer arrives only on the bus, so a subscriber for busCode must be registered
        // beforehand.
        new RxPermissions(activity).request(permission)
                .subscribe(granted -> RxBus.getDefault().post(busCode, granted ? "1" : "2"));
    }
}
