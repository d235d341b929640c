/*
 * Scans installed apps that have a launcher entry, records their granted and requested
 * permissions, and stores the list in the AppInfoStore singleton that IntroActivity reads. Launch
 * counters and survey and recommendation flags are kept in default SharedPreferences.
 * IntroActivity is opened while first_launch is true, and a text-tab bar switches among three
 * fragments. Survey answers returned to onActivityResult are saved through RecommendStore and
 * trigger an upload task, and onResume asks RecommendStore for recommendations until
 * have_recommended is set. The refresh menu item rescans the apps after a short delay.
 */
package com.lantatia.perchecker;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lantatia.perchecker.util.RecommendStore;
import com.lantatia.perchecker.util.SurveyJson;
import com.lantatia.perchecker.models.AppInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private TextView tabView1;
    private TextView tabView2;
    private TextView tabView3;

    /**
     * Each tab's fragment is created on its first selection and reused afterwards; homeFragment is
     * created in onCreate.
     */
    private Fragment homeFragment;
    private Fragment secondFragment;
    private Fragment thirdFragment;

    ProgressDialog progressDialog;

    Pair<Integer, String> recommendPair;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Copies of preference values read in onCreate; haveRecommended is read again in onResume and
     * onActivityResult, and launchTimes in onResume.
     */
    int launchTimes;
    Boolean lastSendSuccess;
    Boolean firstLaunch;
    Boolean recommendBaseSuccess;
    Boolean haveRecommended;
    Boolean sendSurveyResult;
    Boolean takeSurvey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);

        // The app list is stored before IntroActivity can start, since IntroActivity reads it from
        // AppInfoStore in its own onCreate.
        AppInfoStore appInfoStore = AppInfoStore.getInstance();
        appInfoStore.setAppInfos(loadInstalledApps());
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        lastSendSuccess = prefs.getBoolean("last_send_success", true);
        firstLaunch = prefs.getBoolean("first_launch", true);
        recommendBaseSuccess = prefs.getBoolean("get_recommendbase_success", false);
        sendSurveyResult = prefs.getBoolean("send_survey_result", true);
        haveRecommended = prefs.getBoolean("have_recommended", false);
        takeSurvey = prefs.getBoolean("take_survey", true);
        Log.d("FLAGS", "LAST_SEND_SUCCESS"+lastSendSuccess + "\n" +
                "LAST_FIRST_LAUNCH" + firstLaunch + "\n" +
                "GET_RECOMMEND_BASE_SUCCESS"+ recommendBaseSuccess + "\n" +
                "HAVE_RECOMMENDED"+ haveRecommended + "\n" +
                "SEND_SURVEY_RESULT" + sendSurveyResult + "\n");

        firstLaunch = prefs.getBoolean("first_launch", true);
        // IntroActivity clears first_launch itself, so it opens on every creation until that
        // happens.
        if (firstLaunch){
            Intent intro = new Intent(this, IntroActivity.class);
            startActivity(intro);
        }

        // The counter goes up by one per creation and one more per onResume: on a fresh install
        // onCreate stores 1, then onResume reads 1 and stores 2.
        launchTimes = prefs.getInt("launch_times", 0);
        prefsEditor.putInt("launch_times", launchTimes+1 );
        prefsEditor.commit();
        Log.d("LAUNCH", "launch times checked "+String.valueOf(launchTimes));


        setContentView(R.layout.activity_main);
        bindTabViews();
        bindTabClicks();

        // The home fragment is added directly; later tab switches replace it.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        homeFragment = new AppListFragment();
        fragmentTransaction.add(R.id.id_content, homeFragment);
        fragmentTransaction.commit();

        Log.d("LAUNCH", haveRecommended + "\t" + RecommendStore.fetchRecommendations(this));

        if (recommendPair != null){
            Log.d("FLAGS", "pairs for recommendation " + String.valueOf(recommendPair.first));
        }

    }
    /**
     * With no saved recommend data, clears have_recommended and returns false; otherwise starts
     * SurveyTask on the thread pool against the data-survey/ path of the server_url preference (or
     * a built-in default) and returns true at once, before the task finishes.
     */
    public boolean fetchRecommendData(){
        Log.d("LOCALJSON", "exec get recommend data called! ");
        if (RecommendStore.readRecommendData(getApplicationContext()) == null){
            prefsEditor.putBoolean("have_recommended", false);
            prefsEditor.commit();
            return false;

        }else {
            SurveyTask surveyTask = new SurveyTask(this);
            surveyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, prefs.getString("server_url", "http://203.0.113.23:3000/") + "data-survey/");
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 1337 && resultCode == RESULT_OK)
        {
            // The answers string is wrapped in SurveyJson's payload together with the stored
            // publicIP, or the literal "null" when none was saved, and then saved through
            // RecommendStore.
            String result = data.getExtras().getString("answers");
            try {
                JSONObject jsonObject = SurveyJson.createPayload();
                jsonObject.put("publicIP", prefs.getString("publicIP", "null"));
                jsonObject.put("result", result);
                RecommendStore.saveSurveyAnswers(getApplicationContext(), jsonObject.toString());
                Log.d("DEBUG", String.valueOf(haveRecommended));
                // have_recommended is committed before fetchRecommendData, which sets it back to
                // false if no recommend data can be read; an exception before this commit leaves
                // the flag unchanged.
                prefsEditor.putBoolean("have_recommended", true);
                prefsEditor.commit();
                haveRecommended = prefs.getBoolean("have_recommended", false);
                Log.d("DEBUG", String.valueOf(haveRecommended));
                fetchRecommendData();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recommendations are fetched on every resume until have_recommended is true.
        haveRecommended = prefs.getBoolean("have_recommended", false);
        launchTimes = prefs.getInt("launch_times", 0);
        prefsEditor.putInt("launch_times", launchTimes+1);
        prefsEditor.commit();
        if (!haveRecommended && launchTimes>0){
            RecommendStore.fetchRecommendations(this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    void bindTabViews(){
        tabView1 = (TextView) findViewById(R.id.text1);
        tabView2 = (TextView) findViewById(R.id.text2);
        tabView3 = (TextView) findViewById(R.id.text3);
    }

    /**
     * Sets all three tabs to the dark colour; each click handler then highlights its own tab.
     */
    void resetTabColors(){
        tabView1.setTextColor(getResources().getColor(R.color.darkText));
        tabView2.setTextColor(getResources().getColor(R.color.darkText));
        tabView3.setTextColor(getResources().getColor(R.color.darkText));
    }

    private void bindTabClicks(){
        tabView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(0);
                resetTabColors();
                tabView1.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        tabView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(1);
                resetTabColors();
                tabView2.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        tabView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(2);
                resetTabColors();
                tabView3.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
    }

    /**
     * Both branches replace the container with the tab's fragment, so the first visit creates it
     * and later visits reuse the same instance; an index outside 0 through 2 commits an empty
     * transaction.
     */
    private void showTab(int index) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch(index){
            case 0:
                if (homeFragment == null){
                    homeFragment = new AppListFragment();
                    fragmentTransaction.replace(R.id.id_content, homeFragment);
                } else {
                    fragmentTransaction.replace(R.id.id_content, homeFragment);
                }
                break;

            case 1:
                if (secondFragment == null){
                    secondFragment = new PermStatsFragment();
                    fragmentTransaction.replace(R.id.id_content, secondFragment);
                } else {
                    fragmentTransaction.replace(R.id.id_content, secondFragment);
                }
                break;

            case 2:
                if (thirdFragment == null){
                    thirdFragment = new SettingsFragment();
                    fragmentTransaction.replace(R.id.id_content, thirdFragment);
                } else {
                    fragmentTransaction.replace(R.id.id_content, thirdFragment);
                }
                break;
        }

        fragmentTransaction.commit();

    }

    /**
     * Uses the modification time of the APK at sourceDir, in milliseconds since the epoch, as the
     * last-update time, or 0 when the file doesn't exist.
     */
    long getApkLastModified(ApplicationInfo appInfo){
        String publicSourceDir = appInfo.sourceDir;
        File file = new File(publicSourceDir);
        long lastModDate = 0;
        if(file.exists())
        {
            lastModDate = file.lastModified();
        }
        return  lastModDate;
    }

    /**
     * Reads PackageInfo.firstInstallTime through reflection; any failure, such as an unknown
     * package or a missing field, is printed and yields 0.
     */
    long getFirstInstallTime(PackageManager packageManager, String packageName){
        long firstInstallTime = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            Field field = PackageInfo.class.getField("firstInstallTime");
            firstInstallTime = field.getLong(packageInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return firstInstallTime;
    }

    /**
     * Runs on the calling thread, which is the main thread both in onCreate and in the refresh
     * handler, and queries PackageManager for each installed app.
     */
    List<AppInfo> loadInstalledApps(){
        PackageManager pm = getApplicationContext().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<AppInfo> appInfos = new ArrayList<>();
        for (ApplicationInfo packageInfo: packages) {
            // Only packages with a launch intent are kept, so apps with no launcher entry are left
            // out.
            if(pm.getLaunchIntentForPackage(packageInfo.packageName) != null){
                String appName = pm.getApplicationLabel(packageInfo).toString();
                long lastUpdateTime = getApkLastModified(packageInfo);
                long installTime = getFirstInstallTime(pm, packageInfo.packageName);
                appInfos.add(new AppInfo(appName, packageInfo.packageName, packageInfo.targetSdkVersion, installTime, lastUpdateTime));
            }
        }
        // Permissions are filled in a second pass; an app whose lookup throws keeps whatever lists
        // its AppInfo was built with.
        for (AppInfo info: appInfos){
            this.loadPermissions(info);
        }
        return appInfos;
    }

    /**
     * Fills the AppInfo's granted list with the requested permissions that checkPermission reports
     * as granted, and its requested list with every requested permission; if anything throws,
     * prints the trace and returns false without setting either list.
     */
    boolean loadPermissions(AppInfo appInfo){
        String packageName = appInfo.getPackageName();
        ArrayList<String> appPermissions = new ArrayList<>();
        ArrayList<String> requestedPermissions = new ArrayList<>();
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            // Apps targeting below API 23 also have policy-revoked permissions filtered out
            if (appInfo.targetSdkVersion < Build.VERSION_CODES.M) {
                PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                for (int j = 0; j < pInfo.requestedPermissions.length; j++) {
                    String permission = pInfo.requestedPermissions[j];
                    if (pm.checkPermission(pInfo.requestedPermissions[j], appInfo.getPackageName()) == pm.PERMISSION_GRANTED && !pm.isPermissionRevokedByPolicy(permission, packageName))
                        appPermissions.add(pInfo.requestedPermissions[j]);
                    requestedPermissions.add(pInfo.requestedPermissions[j]);
                }
                appInfo.setGrantedPermissions(appPermissions);
                appInfo.setRequestedPermissions(requestedPermissions);
            }
            else {
                PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                for (int j = 0; j < pInfo.requestedPermissions.length; j++) {
                    if(pm.checkPermission(pInfo.requestedPermissions[j], appInfo.getPackageName()) == pm.PERMISSION_GRANTED){
                        appPermissions.add(pInfo.requestedPermissions[j]);
                    }
                    requestedPermissions.add(pInfo.requestedPermissions[j]);
                }
                appInfo.setGrantedPermissions(appPermissions);
                appInfo.setRequestedPermissions(requestedPermissions);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.refreshicon){
            // Shows a progress dialog, then rescans the apps on the main thread after 1000 ms
            // through a Handler and dismisses the dialog; the onPause calls below run right away
            // on any fragment already created.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppInfoStore appInfoStore = AppInfoStore.getInstance();
                    appInfoStore.setAppInfos(loadInstalledApps());
                    progressDialog.dismiss();
                }
            }, 1000);

            if (homeFragment!=null){
                homeFragment.onPause();
            }
            if (secondFragment != null){
                secondFragment.onPause();
            }
            return true;
        }
        if(id == R.id.search_icon){
            // The search item starts searchActivity and then still falls through to the superclass
            // handler.
            Intent searchPage = new Intent(this, searchActivity.class);
            startActivity(searchPage);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
