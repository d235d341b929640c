/*
 * Turns the app list in AppInfoStore into ten permission-group tallies. It draws them as a stacked
 * column chart of ungranted and granted app counts. Choosing a group in the spinner opens the
 * detail screen with that group's PermGroupInfo and its index. The groups are built before the
 * chart is drawn, and they are rebuilt from the store in onPause. The chart is drawn only once, in
 * onCreateView.
 */
package com.lantatia.perchecker;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lantatia.perchecker.models.AppInfo;
import com.lantatia.perchecker.models.PermGroupInfo;
import com.lantatia.perchecker.util.PermissionGroupMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.angmarch.views.NiceSpinner;

public class PermStatsFragment extends Fragment{

    List<PermGroupInfo> permGroups;
    List<AppInfo> apps;

    NiceSpinner spinner;

    private View rootView;

    List<String> permNames;

    private ColumnChartView chartView;
    private ColumnChartData chartData;
    private boolean showAxes = true;
    private boolean showAxisLabels = true;
    private boolean showColumnLabels = false;
    private boolean showSelectedLabelsOnly = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.tab2, container, false);

        spinner = (NiceSpinner) rootView.findViewById(R.id.nice_spinner);
        // The perm_array resource supplies both the spinner entries and the column count. Position
        // i in it is treated as the same group as permGroups entry i.
        permNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.perm_array)));
        spinner.attachDataSource(permNames);

        chartView = (ColumnChartView) rootView.findViewById(R.id.chart);
        chartView.setOnValueTouchListener(new ColumnTouchListener());

        // drawChart below reads permGroups, which only buildPermGroups (through reloadData)
        // creates, so the store must hold apps by the time this view is built.
        apps = AppInfoStore.getInstance().getAppInfos();
        if (apps != null) {
            reloadData();
        }

        drawChart();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), PermPageActivity.class);
                // The spinner position i picks the group by index, so the order of perm_array and
                // of allPermissionGroups in buildPermGroups must match.
                intent.putExtra("perm_info", permGroups.get(i));
                intent.putExtra("perm_index", i);
                startActivity(intent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rebuilds permGroups from the current store contents so that later spinner selections
        // pass current lists. The chart is not redrawn here.
        apps = AppInfoStore.getInstance().getAppInfos();
        if (apps != null) {
            reloadData();
        }
    }

    void reloadData() {
        buildPermGroups();
    }

    private void drawChart() {

        // There are as many columns as perm_array has entries, and each reads permGroups at the
        // same index. The array therefore needs no more than the ten groups buildPermGroups
        // creates.
        int numColumns = permNames.size();

        // one stacked column per permission group: ungranted and granted app counts
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;

        for (int i = 0; i < numColumns; ++i) {

            values = new ArrayList<>();

            // Subcolumn 0 is the ungranted count in orange and subcolumn 1 is the granted count in
            // red. The labels are set by index right after each add.
            values.add( new SubcolumnValue(permGroups.get(i).getUngrantedApps().size(), ChartUtils.COLOR_ORANGE));
            values.get(0).setLabel(permGroups.get(i).getName() + "ungranted");
            values.add(new SubcolumnValue(permGroups.get(i).getGrantedApps().size(), ChartUtils.COLOR_RED));
            values.get(1).setLabel(permGroups.get(i).getName() + "granted");

            Column column = new Column(values);
            column.setHasLabels(showColumnLabels);
            column.setHasLabelsOnlyForSelected(showSelectedLabelsOnly);
            columns.add(column);
        }

        chartData = new ColumnChartData(columns);
        // Stacking makes each column's height the group's total number of requesting apps, with
        // the granted part drawn on top of the ungranted part.
        chartData.setStacked(true);

        if (showAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);

            if (showAxisLabels) {
                axisX.setName(getResources().getString(R.string.perm_tabx));
                axisY.setName(getResources().getString(R.string.perm_taby));
            }
            chartData.setAxisXBottom(axisX);
            chartData.setAxisYLeft(axisY);
        } else {
            chartData.setAxisXBottom(null);
            chartData.setAxisYLeft(null);
        }

        chartView.setColumnChartData(chartData);
    }

    /**
     * Recreates all ten groups from scratch, then maps each permission of each app through
     * PermissionGroupMap.permissionIndex to a group index. Permissions missing from that map are
     * ignored. Per-app flags add an app at most once per group, and granted permissions are
     * checked first. So an app holding one granted and one ungranted permission of the same group
     * lands only in that group's granted list.
     */
    void buildPermGroups() {

        permGroups = new ArrayList<>();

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

        for (int i = 0; i < allPermissionGroups.size(); i++) {
            permGroups.add( new PermGroupInfo( allPermissionGroups.get(i) ));
        }

        for (AppInfo appInfo : apps) {
            List<String> grantedPermissions = appInfo.getGrantedPermissions();
            List<String> requestedNotGrantedPermissions = appInfo.getRequestedNotGranted();
            // A list of ten nulls, one per group, which is then filled with FALSE so each flag
            // starts cleared for this app.
            List<Boolean> appHasPermissionGroups = new ArrayList<>(Arrays.asList(new Boolean[allPermissionGroups.size()]));
            Collections.fill(appHasPermissionGroups, Boolean.FALSE);

            int permgIndex;
            for (String perm: grantedPermissions ) {
                if (PermissionGroupMap.permissionIndex.containsKey(perm)) {
                    permgIndex = PermissionGroupMap.permissionIndex.get(perm);
                    if (appHasPermissionGroups.get(permgIndex) == false){
                        permGroups.get(permgIndex).addGrantedApp(appInfo.getPackageName());
                        appHasPermissionGroups.set(permgIndex, true);
                    }
                }
            }
            for (String perm: requestedNotGrantedPermissions ) {
                if (PermissionGroupMap.permissionIndex.containsKey(perm)) {
                    permgIndex = PermissionGroupMap.permissionIndex.get(perm);
                    if (appHasPermissionGroups.get(permgIndex) == false){
                        permGroups.get(permgIndex).addUngrantedApp(appInfo.getPackageName());
                        appHasPermissionGroups.set(permgIndex, true);
                    }
                }
            }
        }

    }

    /**
     * Column taps are received but have no effect.
     */
    private class ColumnTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueDeselected() {
        }

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
        }

    }
}
