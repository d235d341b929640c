/*
 * Shows one app's permissions, taken from the AppInfo passed in the launching Intent, as an
 * expandable list of four groups: dangerous, warning, normal, and requested but not granted.
 * onCreate caches the localized group names. loadAppInfo then reads the AppInfo and fills in the
 * header and the settings button. setupPermissionList sorts the permissions into groups and hands
 * them to ExpandableGroupAdapter. Risk levels come from PermissionGroupMap.permissionRisk, and
 * each permission is shown by its system label where one can be loaded.
 */
package com.lantatia.perchecker;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantatia.perchecker.adapter.ExpandableGroupAdapter;
import com.lantatia.perchecker.util.PermissionGroupMap;
import com.lantatia.perchecker.models.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppPageActivity extends AppCompatActivity {
    private ImageView appIconView;
    private TextView appNameView;
    private AppInfo appInfo;
    private ExpandableListView permissionListView;
    private ExpandableGroupAdapter permissionAdapter;
    private Button settingsButton;
    /**
     * These are written on every onCreate from string resources and serve both as list headers and
     * as keys in groupedPermissions, so the four strings must differ or HashMap.put in
     * groupPermissions would overwrite one group with another.
     */
    private static String dangerGroupName;
    private static String warnGroupName;
    private static String normalGroupName;
    private static String ungrantedGroupName;

    /**
     * Maps each group name to its permission labels; groupNames and groupCounts are parallel lists
     * in the same danger, warn, normal, ungranted order, so index i of one matches index i of the
     * other.
     */
    HashMap<String, List<String>> groupedPermissions;
    List<String> groupNames;
    List<String> groupCounts;
    Resources resources;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_page);

        appNameView = (TextView) findViewById(R.id.page_appname);
        settingsButton = (Button) findViewById(R.id.button);
        appIconView = (ImageView) findViewById(R.id.page_app_image);
        resources = getResources();

        dangerGroupName = resources.getString(R.string.list_dan);
        warnGroupName = resources.getString(R.string.list_warn);
        normalGroupName = resources.getString(R.string.list_norm);
        ungrantedGroupName = resources.getString(R.string.list_ungr);

        // loadAppInfo must run first, because setupPermissionList and groupPermissions both read
        // the appInfo field it sets.
        loadAppInfo();
        setupPermissionList();
    }

    private void setupPermissionList(){
        permissionListView = (ExpandableListView) findViewById(R.id.expandableListView);
        groupedPermissions = groupPermissions(appInfo.getPackageName());

        groupNames = new ArrayList<>();
        groupNames.add(dangerGroupName);
        groupNames.add(warnGroupName);
        groupNames.add(normalGroupName);
        groupNames.add(ungrantedGroupName);

        groupCounts = new ArrayList<>();
        // Each count is the group size followed by the localized word; for example, three
        // dangerous labels give "3 " followed by the R.string.perm text.
        groupCounts.add(String.valueOf(groupedPermissions.get(dangerGroupName).size()) + " " + resources.getString(R.string.perm));
        groupCounts.add(String.valueOf(groupedPermissions.get(warnGroupName).size()) + " " + resources.getString(R.string.perm));
        groupCounts.add(String.valueOf(groupedPermissions.get(normalGroupName).size()) + " " + resources.getString(R.string.perm));
        groupCounts.add(String.valueOf(groupedPermissions.get(ungrantedGroupName).size()) + " " + resources.getString(R.string.perm));

        permissionAdapter = new ExpandableGroupAdapter(this, groupNames, groupCounts, groupedPermissions);
        permissionListView.setAdapter(permissionAdapter);

        // Group 0 is the dangerous group, so that is the one opened.
        permissionListView.expandGroup(0);
    }

    private void loadAppInfo(){
        // Reads the AppInfo the caller put under "app_info"; the label and icon are then looked up
        // from PackageManager by its package name.
        appInfo = getIntent().getParcelableExtra("app_info");
        PackageManager packageManager = getApplicationContext().getPackageManager();
        // If any lookup throws, such as when the package is no longer installed, the stack trace
        // is printed and the remaining steps are skipped, so the name, icon or button listener may
        // stay unset.
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appInfo.getPackageName(), PackageManager.GET_META_DATA);
            String appName = packageManager.getApplicationLabel(applicationInfo).toString();
            appNameView.setText(appName);
            appIconView.setImageDrawable(packageManager.getApplicationIcon(appInfo.getPackageName()));

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the system app-details settings screen for this package, addressed by
                    // a package: URI.
                    Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                            .fromParts("package", appInfo.getPackageName(), null));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Falls back to the raw permission name when the system has no PermissionInfo for it or its
     * label is null, so a permission the system doesn't define is shown as its name.
     */
    String getPermissionLabel(String permName){
        String label = permName;
        try {
            PermissionInfo permissionInfo = getPackageManager().getPermissionInfo(permName, PackageManager.GET_META_DATA);
            CharSequence labelObj = permissionInfo.loadLabel(getPackageManager());
            if(labelObj != null) label = labelObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    public HashMap<String, List<String>> groupPermissions(String packageName){
        HashMap<String, List<String>> result = new HashMap<>();
        List<String> permissions = appInfo.getGrantedPermissions();
        List<String> dangerous = new ArrayList<>();
        List<String> warning = new ArrayList<>();
        List<String> normal = new ArrayList<>();

        // Only granted permissions are sorted by risk: value 1 goes to dangerous, 2 goes to
        // warning, and a permission missing from permissionRisk counts as normal.
        for (String perm : permissions){
            if (PermissionGroupMap.permissionRisk.containsKey(perm)){
                Integer risk = PermissionGroupMap.permissionRisk.get(perm);
                if (risk == 1){
                    dangerous.add(getPermissionLabel(perm));
                } else if (risk == 2){
                    warning.add(getPermissionLabel(perm));
                }
            }else{
                normal.add(getPermissionLabel(perm));
            }
        }

        // Requested-but-not-granted permissions form the fourth group without a risk check, but
        // are still converted to labels.
        List<String> ungrantedPerms = appInfo.getRequestedNotGranted();
        List<String> ungrantedLabels = new ArrayList<>();
        for (String perm : ungrantedPerms){
            ungrantedLabels.add(getPermissionLabel(perm));
        }

        // All four keys are put, even when their lists are empty, which setupPermissionList relies
        // on when it calls size() on each.
        result.put(dangerGroupName, dangerous);
        result.put(warnGroupName, warning);
        result.put(normalGroupName, normal);
        result.put(ungrantedGroupName, ungrantedLabels);

        return result;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Requests a garbage collection after the activity is torn down.
        Runtime.getRuntime().gc();
    }
}
