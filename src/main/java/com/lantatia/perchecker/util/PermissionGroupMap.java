package com.lantatia.perchecker.util;

import java.util.HashMap;
import java.util.Map;

/**
 * permissionIndex maps each runtime permission to the position of its group in the ten-group list
 * (Calendar, Camera, Contact, Account Profile, Location, Record Audio, Phone Call, Body Sensor,
 * Short Messages, Storage). permissionRisk maps a permission to its risk level: 1 dangerous, 2
 * warning; a permission that is absent counts as normal.
 */
public class PermissionGroupMap {

    public static final Map<String, Integer> permissionIndex = new HashMap<>();
    public static final Map<String, Integer> permissionRisk = new HashMap<>();

    private static void group(int index, String... permissions) {
        for (String perm : permissions) {
            permissionIndex.put("android.permission." + perm, index);
            permissionRisk.put("android.permission." + perm, 1);
        }
    }

    static {
        group(0, "READ_CALENDAR", "WRITE_CALENDAR");
        group(1, "CAMERA");
        group(2, "READ_CONTACTS", "WRITE_CONTACTS");
        group(3, "GET_ACCOUNTS");
        group(4, "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION");
        group(5, "RECORD_AUDIO");
        group(6, "READ_PHONE_STATE", "READ_PHONE_NUMBERS", "CALL_PHONE", "ANSWER_PHONE_CALLS",
                "READ_CALL_LOG", "WRITE_CALL_LOG", "ADD_VOICEMAIL", "USE_SIP", "PROCESS_OUTGOING_CALLS");
        group(7, "BODY_SENSORS");
        group(8, "SEND_SMS", "RECEIVE_SMS", "READ_SMS", "RECEIVE_WAP_PUSH", "RECEIVE_MMS");
        group(9, "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE");

        for (String perm : new String[]{"SYSTEM_ALERT_WINDOW", "WRITE_SETTINGS", "REQUEST_INSTALL_PACKAGES",
                "PACKAGE_USAGE_STATS", "MANAGE_EXTERNAL_STORAGE"}) {
            permissionRisk.put("android.permission." + perm, 2);
        }
    }
}
