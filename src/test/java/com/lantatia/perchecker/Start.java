/*
 * Sets up a fake device for the other tests and for a manual run. installApp registers a package
 * on Robolectric's package manager with a label, icon, launcher activity and a grant flag per
 * permission. installSampleApps adds the four sample apps and an icon for the app itself. launch
 * starts MainActivity as the launcher would, and rows reads back each list row as "name |
 * details".
 */
package com.lantatia.perchecker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Starts the app as a phone would: Robolectric is the host. It installs a few apps on the
 * package manager, launches MainActivity from the launcher and prints the app list row by row.
 * Run it with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Installs an app with a launcher activity; a permission ending in "!" is requested, not granted. */
    static void installApp(String packageName, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.targetSdkVersion = 34;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        // Both arrays are indexed alike, one entry per permission argument.
        info.requestedPermissions = new String[permissions.length];
        info.requestedPermissionsFlags = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // A trailing "!" marks an ungranted permission: "CALL_PHONE!" becomes
            // android.permission.CALL_PHONE with flag 0, while "CAMERA" gets
            // REQUESTED_PERMISSION_GRANTED.
            boolean granted = !permissions[i].endsWith("!");
            info.requestedPermissions[i] = "android.permission." + permissions[i].replace("!", "");
            info.requestedPermissionsFlags[i] = granted ? PackageInfo.REQUESTED_PERMISSION_GRANTED : 0;
        }
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        // ORing in 0xFF000000 forces full alpha, so each package gets an opaque colour taken from
        // its name's hash.
        packageManager.setApplicationIcon(packageName, new ColorDrawable(0xFF000000 | packageName.hashCode()));
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        // A launcher activity with a MAIN/LAUNCHER filter lets the package turn up in launcher
        // queries.
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    static void installSampleApps() {
        installApp("com.google.android.gm", "Google Mail", "READ_CONTACTS", "WRITE_CONTACTS",
                "ACCESS_FINE_LOCATION", "CAMERA", "RECORD_AUDIO", "READ_CALENDAR");
        installApp("com.example.maps", "Maps", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION",
                "INTERNET", "READ_CONTACTS", "CALL_PHONE!");
        installApp("com.example.snap", "Snap", "CAMERA", "SYSTEM_ALERT_WINDOW", "INTERNET", "READ_CONTACTS!");
        installApp("com.example.notes", "Notes", "INTERNET");
        // The app itself appears in the list too (PerChecker's row), so it gets an icon as well.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon("com.lantatia.perchecker", new ColorDrawable(0xFF3F51B5));
    }

    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** What each row of an app_item list shows: "name | details". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built straight from the adapter, so rows can be read even when the
            // ListView has not laid them out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.text_appname)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.app_details)).getText());
        }
        return rows;
    }

    @Test
    public void start() {
        // Prints the list as a phone user would see it after a fresh launch.
        installSampleApps();
        MainActivity activity = launch();
        System.out.println("App list:");
        for (String row : rows((ListView) activity.findViewById(R.id.tab1listView))) {
            System.out.println("  " + row);
        }
    }
}
