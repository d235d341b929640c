/*
 * Builds the app list view from the shared AppInfoStore list, sorted in place by requested count,
 * and hands that same list to the adapter. A row tap looks up the AppInfo at the tapped position
 * and sends it to the detail screen as the "app_info" extra. The ListView scroll state is saved in
 * onPause and restored when the view is rebuilt or resumed.
 */
package com.lantatia.perchecker;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lantatia.perchecker.adapter.AppListAdapter;
import com.lantatia.perchecker.models.AppInfo;

import java.util.Collections;
import java.util.List;

/**
 * Tab listing all apps sorted by requested count; tapping a row opens AppPageActivity for that app.
 */
public class AppListFragment extends Fragment {

    private View rootView;
    ListView listView;
    AppListAdapter adapter;

    Context context;

    List<AppInfo> appInfos;

    final String tag = "mainfragment";

    // below is for list state persistance

    Parcelable listState;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.tab1, container, false);
        listView = (ListView) rootView.findViewById(R.id.tab1listView);

        // The store must already hold a list here. Sorting it in place also changes the order that
        // other screens reading the store will see.
        appInfos = AppInfoStore.getInstance().getAppInfos();
        Collections.sort(appInfos,AppInfo.AppInfoComparators.byRequestedCount);

        context = getActivity();
        adapter = new AppListAdapter(context, appInfos, context.getApplicationContext().getPackageManager());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), AppPageActivity.class);
                // The position indexes the same list object the adapter was built from, so the
                // extra is the AppInfo shown on the tapped row.
                intent.putExtra("app_info", appInfos.get(position));
                startActivity(intent);
            }
        });
        // listState is set only in onPause, so this branch runs only when the view is recreated
        // after the fragment has been paused.
        if (listState != null) {
            Log.d(tag, "trying to restore listview state..");
            listView.onRestoreInstanceState(listState);
        }
        return rootView;
    }


    @Override
    public void onPause() {
        // save the list state and re-sort the shared app list
        listState = listView.onSaveInstanceState();
        Log.d(tag, "saving listview state @ onPause");
        // Re-fetches and re-sorts the shared list, which another screen may have reordered, so it
        // is back in requested-count order before this tab shows it again.
        appInfos = AppInfoStore.getInstance().getAppInfos();
        Collections.sort(appInfos,AppInfo.AppInfoComparators.byRequestedCount);

        super.onPause();
    }

    @Override
    public void onResume() {

        if (listState != null) {
            Log.d(tag, "trying to resume listview state..");
            listView.onRestoreInstanceState(listState);
        }
        super.onResume();
    }
}
