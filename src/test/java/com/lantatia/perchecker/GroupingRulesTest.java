/*
 * Checks the classification rules directly on hand-built AppInfo objects, without launching any
 * screen. The first test covers how permissions split into risky and normal; the second covers how
 * PermStatsFragment puts each app into a group's granted or ungranted list.
 */
package com.lantatia.perchecker;

import static org.junit.Assert.assertEquals;

import com.lantatia.perchecker.models.AppInfo;
import com.lantatia.perchecker.models.PermGroupInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the app page, the statistics tab and the intro rest on. */
@RunWith(RobolectricTestRunner.class)
public class GroupingRulesTest {

    static AppInfo app(String packageName, String[] granted, String... requested) {
        AppInfo app = new AppInfo(packageName, packageName, 34, 0, 0);
        // Granted and requested lists are set separately, so a test can request a permission
        // without granting it.
        app.setGrantedPermissions(new ArrayList<>(Arrays.asList(granted)));
        app.setRequestedPermissions(new ArrayList<>(Arrays.asList(requested)));
        return app;
    }

    @Test
    public void dangerousAndWarningPermissionsAreRiskyAndUnmappedOnesNormal() {
        String[] granted = {"android.permission.CAMERA", "android.permission.WRITE_SETTINGS",
                "android.permission.INTERNET", "com.example.permission.CUSTOM"};
        // CAMERA is dangerous and WRITE_SETTINGS is a warning, which gives 2; INTERNET and the
        // custom permission have no risk entry and count as normal.
        AppInfo app = app("a", granted, granted);
        app.categorizePermissions();
        assertEquals(2, (int) app.getRiskyCount());
    }

    @Test
    public void eachAppCountsOncePerGroupGrantedBeforeUngranted() {
        PermStatsFragment stats = new PermStatsFragment();
        stats.apps = Arrays.asList(
                app("a", new String[]{"android.permission.WRITE_CONTACTS"},
                        "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"),
                app("b", new String[0], "android.permission.SEND_SMS", "android.permission.READ_SMS"));
        // Contact is group index 2 and Short Messages index 8. App a holds one of its two contact
        // permissions, so it is listed once as granted; b holds neither SMS permission, so it is
        // listed once as ungranted.
        stats.buildPermGroups();

        PermGroupInfo contact = stats.permGroups.get(2);
        assertEquals(Arrays.asList("a"), contact.getGrantedApps());
        assertEquals(Collections.emptyList(), contact.getUngrantedApps());
        PermGroupInfo sms = stats.permGroups.get(8);
        assertEquals(Collections.emptyList(), sms.getGrantedApps());
        assertEquals(Arrays.asList("b"), sms.getUngrantedApps());
    }
}
