/*
 * Shows one permission group in detail, received as a PermGroupInfo extra with its spinner index.
 * A pie chart compares the number of apps granted and not granted the group. A text block lists
 * the group's permissions by their system labels. A list shows the apps, granted first. Extras
 * must be loaded before the views are initialised, because chart and text building read permGroup,
 * permIndex and permNames. A button opens the system's manage-applications settings screen.
 */
package com.lantatia.perchecker;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantatia.perchecker.adapter.AppListAdapter;
import com.lantatia.perchecker.models.AppInfo;
import com.lantatia.perchecker.models.PermGroupInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

public class PermPageActivity extends AppCompatActivity{

    PermGroupInfo permGroup;
    Integer permIndex;
    PackageManager packageManager;

    ListView permListView;
    AppListAdapter adapter;

    TextView description;

    Button setButton;
    List<String> permNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_page);
        // Must be filled before initViews runs, because bindChart reads the chart's centre title
        // from this list at permIndex.
        permNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.perm_array)));

        // Order matters: initViews calls bindChart and buildPermissionText, which dereference
        // permGroup and permIndex set here.
        loadIntentExtras();
        initViews();

        List<AppInfo> grantedApps = new ArrayList<>();
        List<AppInfo> ungrantedApps = new ArrayList<>();

        List<String> grantedPackages = permGroup.getGrantedApps();
        List<String> ungrantedPackages = permGroup.getUngrantedApps();
        String packageName; String label;

        // Each package name is resolved to its display label. A package that getApplicationInfo
        // cannot find, such as one uninstalled since the groups were built, throws and is skipped,
        // so the list can be shorter than the group's counts.
        for (int i = 0; i < grantedPackages.size(); i++) {
            packageName = grantedPackages.get(i);
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                label = packageManager.getApplicationLabel(ai).toString();
                grantedApps.add(new AppInfo(label, packageName, true));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        for (int i = 0; i < ungrantedPackages.size(); i++) {
            packageName = ungrantedPackages.get(i);
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                label = packageManager.getApplicationLabel(ai).toString();
                ungrantedApps.add(new AppInfo(label, packageName, false));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Granted apps come first and ungranted apps follow, each in the order the group stored
        // them.
        List< AppInfo> permissionApps = new ArrayList<>(grantedApps);
        permissionApps.addAll(ungrantedApps);

        adapter = new AppListAdapter(getApplicationContext(), permissionApps, packageManager);
        permListView.setAdapter(adapter);

    }

    void loadIntentExtras() {
        Intent intent = getIntent();
        permGroup = intent.getParcelableExtra("perm_info");
        // With no "perm_index" extra, the index falls back to 0, the first perm_array entry.
        permIndex = intent.getIntExtra("perm_index", 0);

        packageManager = getApplicationContext().getPackageManager();
    }

    void initViews () {
        permListView = (ListView) findViewById(R.id.permlistView);

        description = (TextView) findViewById(R.id.permDescription);
        setButton = (Button) findViewById(R.id.setButton);

        chartView = (PieChartView) findViewById(R.id.chart);

        bindChart(chartView, permGroup);


        description.setMovementMethod(new ScrollingMovementMethod());
        description.setText(buildPermissionText());

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK starts the system settings screen in its own task, separate from this
                // activity's task.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private String buildPermissionText() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n" + getResources().getString(R.string.perm_desp) + "\n");
        // All 26 permissions, listed in group order so that each group occupies one contiguous run
        // of indices.
        List<String> allPermissions = Collections.unmodifiableList(new ArrayList<String>() {{
            add("android.permission.READ_CALENDAR");
            add("android.permission.WRITE_CALENDAR");
            add("android.permission.CAMERA");
            add("android.permission.READ_CONTACTS");
            add("android.permission.WRITE_CONTACTS");
            add("android.permission.GET_ACCOUNTS");
            add("android.permission.ACCESS_FINE_LOCATION");
            add("android.permission.ACCESS_COARSE_LOCATION");
            add("android.permission.RECORD_AUDIO");
            add("android.permission.READ_PHONE_STATE");
            add("android.permission.READ_PHONE_NUMBERS");
            add("android.permission.CALL_PHONE");
            add("android.permission.ANSWER_PHONE_CALLS");
            add("android.permission.READ_CALL_LOG");
            add("android.permission.WRITE_CALL_LOG");
            add("android.permission.ADD_VOICEMAIL");
            add("android.permission.USE_SIP");
            add("android.permission.PROCESS_OUTGOING_CALLS");
            add("android.permission.BODY_SENSORS");
            add("android.permission.SEND_SMS");
            add("android.permission.RECEIVE_SMS");
            add("android.permission.READ_SMS");
            add("android.permission.RECEIVE_WAP_PUSH");
            add("android.permission.RECEIVE_MMS");
            add("android.permission.READ_EXTERNAL_STORAGE");
            add("android.permission.WRITE_EXTERNAL_STORAGE");
        }});

        // Eleven boundaries for ten groups. Group k covers allPermissions indices from entry k up
        // to, but not including, entry k+1. For example, "Contact" is group 2, which gives the
        // range 3 to 5: READ_CONTACTS and WRITE_CONTACTS.
        List<Integer> groupBoundaries = new ArrayList<>(Arrays.asList(0,2,3,5,6,8,9,18,19,24,26));

        List<String> allPermissionGroups = Collections.unmodifiableList(new ArrayList<String>() {{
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
        }});

        // The group name must exactly match one of these ten strings. Otherwise indexOf returns -1
        // and the boundary lookup below throws IndexOutOfBoundsException.
        int groupIndex = allPermissionGroups.indexOf(permGroup.getName());

        // This local shadows the permIndex field and serves as the cursor into allPermissions. The
        // field, the spinner position, is untouched.
        int permIndex = groupBoundaries.get(groupIndex);
        int permEndIndex = groupBoundaries.get(groupIndex+1);

        // Numbering starts at 1, so "Calendar" produces "1. <label>" and "2. <label>", each on its
        // own line.
        int i = 1;
        String permissionName = "";

        while (permIndex < permEndIndex) {
            String currentPermission = allPermissions.get(permIndex);
            permissionName = getPermissionLabel(currentPermission);
            sb.append(i + ". " + permissionName);
            i++;
            sb.append("\n");
            permIndex++;
        }

        return sb.toString();
    }

    /**
     * Returns the system's human-readable label for a permission. If the lookup throws or the
     * label is null, it falls back to the raw permission string passed in.
     */
    String getPermissionLabel (String permissionName) {
        try {
            PackageItemInfo permissionGroupInfo = packageManager.getPermissionInfo(permissionName, PackageManager.GET_META_DATA);
            CharSequence label = permissionGroupInfo.loadLabel(getPackageManager());
            if (label != null) {
                permissionName = label.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return permissionName;
    }


    // below is for charting

    private PieChartView chartView;
    private PieChartData chartData;

    /**
     * Fixed display flags, read only by bindChart.
     */
    private boolean showLabels = true;
    private boolean showLabelsOutside = false;
    private boolean showCenterCircle = true;
    private boolean showCenterText = true;
    private boolean showSlicesSpacing = true;


    /**
     * Builds a two-slice pie whose slice sizes are the raw counts: granted in red, ungranted in
     * orange. For example, 5 granted and 3 ungranted apps give slices 5 and 3, labelled "5
     * <granted text>" and "3 <ungranted text>". The library draws each slice in proportion to its
     * share of the total.
     */
    private void bindChart(PieChartView chartView, PermGroupInfo permGroup) {
        List<SliceValue> values = new ArrayList<>();

        SliceValue v = new SliceValue(permGroup.getGrantedApps().size(),ChartUtils.COLOR_RED);
        v.setLabel(permGroup.getGrantedApps().size() +" " + getResources().getString(R.string.app_granted));
        values.add(v);

        v = new SliceValue(permGroup.getUngrantedApps().size(),ChartUtils.COLOR_ORANGE);
        v.setLabel(permGroup.getUngrantedApps().size() +" " + getResources().getString(R.string.app_ungranted));
        values.add(v);

        chartData = new PieChartData(values);
        chartData.setHasLabels(showLabels);
        chartData.setHasLabelsOutside(showLabelsOutside);
        chartData.setHasCenterCircle(showCenterCircle);

        if (showSlicesSpacing) {
            chartData.setSlicesSpacing(2);
        }

        if (showCenterText) {
            // permIndex is the spinner position that opened this page, and it indexes the same
            // perm_array resource the spinner displayed.
            chartData.setCenterText1(permNames.get(permIndex));
            chartData.setCenterText1FontSize(16);
        }

        chartView.setPieChartData(chartData);
    }

}
