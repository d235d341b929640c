/*
 * Builds the first-run intro slides from the installed-app list that MainActivity stores in
 * AppInfoStore. When that list exists, pickFeaturedApps counts how many apps hold each of ten
 * permission groups and picks two featured apps. onCreate then adds one slide per featured app,
 * two slides headed by the app counts for the Location and Contact groups, and a closing slide.
 * The overridden d() stores first_launch as false, which stops MainActivity from opening this
 * activity again.
 */
package com.lantatia.perchecker;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.SlideFragmentBuilder;
import agency.tango.materialintroscreen.b.a_2;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.FloatRange;
import android.view.View;

import com.lantatia.perchecker.util.PermissionGroupMap;
import com.lantatia.perchecker.models.AppInfo;
import com.lantatia.perchecker.models.PermGroupInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IntroActivity extends MaterialIntroActivity {
    List<AppInfo> apps;
    List<PermGroupInfo> permGroups;
    List<AppInfo> featuredApps;

    private PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featuredApps = new ArrayList<>();
        packageManager = getApplicationContext().getPackageManager();
        apps = AppInfoStore.getInstance().getAppInfos();
        if (apps != null) {
            pickFeaturedApps();
        }

        this.a(true);
        this.c().a(new a_2() {
            @Override
            public void a(View view, @FloatRange(from = 0.0D,to = 1.0D) float percentage) {
                view.setAlpha(percentage);
            }
        });

        // One app slide for each featured app found, up to two.
        if (featuredApps.size() > 0) {
            this.a(new SlideFragmentBuilder().a(R.color.p1_slide_background).b(R.color.p1_button_background)
                    .a(slideTitle(featuredApps.get(0)))
                    .c(R.mipmap.badapp).b(getResources().getString(R.string.slide2_desp)).a());
        }
        if (featuredApps.size() > 1) {
            this.a(new SlideFragmentBuilder().a(R.color.p2_slide_background).b(R.color.p2_button_background)
                    .c(R.mipmap.badapp).a(slideTitle(featuredApps.get(1))).b(getResources().getString(R.string.slide2_desp)).a());
        }

        // These slide titles begin with the number of apps granted the Location or Contact group;
        // for example, "7 " followed by the slide1_title text.
        this.a(new SlideFragmentBuilder().a(R.color.first_slide_background).b(R.color.first_slide_buttons).c(R.drawable.location_share_512).a(permTitleFirst()+getResources().getString(R.string.slide1_title1)).b(getResources().getString(R.string.slide1_desp1)).a());
        this.a(new SlideFragmentBuilder().a(R.color.second_slide_background).b(R.color.second_slide_buttons).c(R.drawable.agenda).a(permTitleSecond()+getResources().getString(R.string.slide1_title2)).b(getResources().getString(R.string.slide1_desp2)).a());
        this.a(new SlideFragmentBuilder().a(R.color.fourth_slide_background).b(R.color.fourth_slide_buttons).c(R.mipmap.ic_launcher).a(getResources().getString(R.string.slide_finish1)).b(getResources().getString(R.string.slide_finish2)).a());

    }

    @Override
    public void d() {
        super.d();
        // Set first launch to be false
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("first_launch", false);
        // commit writes the preference synchronously and returns once it is saved.
        prefsEditor.commit();
    }

    /**
     * Needs apps to be non-null. After grouping and sorting, walks the sorted list and keeps the
     * first two entries whose package starts with neither com.google nor com.android; for example,
     * [com.google.a, x.b, com.android.c, y.d, z.e] gives x.b and y.d, and fewer matches leave one
     * or none.
     */
    void pickFeaturedApps(){
        buildPermGroups();
        sortApps();
        int count = 0;
        for (AppInfo info: apps){
            if (!info.getPackageName().startsWith("com.google") && !info.getPackageName().startsWith("com.android")){
                featuredApps.add(info);
                count++;
            }
            if (count == 2) break;
        }
    }

    /**
     * Reads the risky count of an app that sortApps has already passed through
     * categorizePermissions.
     */
    String slideTitle(AppInfo info){
        return info.getLabel() + " " + getResources().getString(R.string.slide2_title1) + " " + info.getRiskyCount() + " " + getResources().getString(R.string.slide2_title2);
    }

    /**
     * categorizePermissions runs on every app before Collections.sort orders the list with the
     * byRiskyCount comparator.
     */
    void sortApps(){
        for (AppInfo info : apps){
            info.categorizePermissions();
        }
        Collections.sort(apps, AppInfo.AppInfoComparators.byRiskyCount);
    }

    /**
     * Indexes into permGroups as built by buildPermGroups, so it depends on pickFeaturedApps
     * having run and on the fixed group order defined there.
     */
    String permTitleFirst(){
        PermGroupInfo permissionsGroup = permGroups.get(4); // Location perm group
        return permissionsGroup.getGrantedAppCount() + " ";
    }

    String permTitleSecond(){
        PermGroupInfo permissionsGroup = permGroups.get(2); // Contact perm group
        return permissionsGroup.getGrantedAppCount() + " ";
    }

    void buildPermGroups(){
        permGroups = new ArrayList<>();

        // The order here defines the group indices: PermissionGroupMap.permissionIndex values are
        // used as indices into this list, so the two must stay in step.
        List<String> unmodifiableGroups = Collections.unmodifiableList(new ArrayList<String>(){
            {
                add("Calendar");
                add("Camera");
                add("Contact");
                add("Account Profile");
                add("Location");
                add("Record Audio");
                add("Phone Call");
                add("Body Sensor");
                add("Short Messages");
                add("Storage");
            }
        });

        for (int i = 0; i < unmodifiableGroups.size(); i++){
            permGroups.add(new PermGroupInfo(unmodifiableGroups.get(i)));
        }
        for (AppInfo info : apps){
            List<String> permList = info.getGrantedPermissions();
            List<String> extraPermList = info.getRequestedNotGranted();
            // Holds one flag per group for the current app, so each app is counted at most once
            // per group across both loops.
            List<Boolean> countedStatus = new ArrayList<>(Arrays.asList(new Boolean[unmodifiableGroups.size()]));
            Collections.fill(countedStatus, false);
            for (String perm : permList){
                if (PermissionGroupMap.permissionIndex.containsKey(perm)){
                    Integer groupIndex = PermissionGroupMap.permissionIndex.get(perm);
                    if (!countedStatus.get(groupIndex)){
                        permGroups.get(groupIndex).addGrantedApp(info.getPackageName());
                        countedStatus.set(groupIndex, true);
                    }
                }
            }
            // Runs after the granted loop, so a group already counted as granted is skipped; if
            // permissions P and Q both map to group 4 and only P is granted, the app is added to
            // Location's granted apps only.
            for (String perm: extraPermList){
                if (PermissionGroupMap.permissionIndex.containsKey(perm)){
                    Integer groupIndex = PermissionGroupMap.permissionIndex.get(perm);
                    if (!countedStatus.get(groupIndex)) {
                        permGroups.get(groupIndex).addUngrantedApp(info.getPackageName());
                        countedStatus.set(groupIndex, true);
                    }
                }
            }
        }

    }
}
