/*
 * Screen that lists apps from AppInfoStore sorted by requested permission count and lets the user
 * search them by name. Tapping a row opens AppPageActivity with that row's AppInfo as the app_info
 * extra. onCreate binds the full list with a click listener that indexes apps. filterApps swaps in
 * a new adapter and a new listener that index the match list instead.
 */
package com.lantatia.perchecker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.lantatia.perchecker.adapter.AppListAdapter;
import com.lantatia.perchecker.models.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists apps ordered by requested permission count. A confirmed search narrows the list by app
 * name.
 */
public class searchActivity extends AppCompatActivity {

    MaterialSearchBar searchBar;
    AppListAdapter adapter;
    List<AppInfo> apps;
    ListView listView;
    Context activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        listView = (ListView) findViewById(R.id.searchlistView);
         AppInfoStore appInfoStore = AppInfoStore.getInstance();
         this.apps = appInfoStore.getAppInfos();

         // Sorts the list returned by the store in place, so the click positions below index this
         // sorted order.
         Collections.sort(this.apps, AppInfo.AppInfoComparators.byRequestedCount);
         this.adapter = new AppListAdapter(this,
                         this.apps,
                         getApplicationContext().getPackageManager());
         this.listView.setAdapter(this.adapter);
         // Kept so the anonymous listeners can name the Activity as the Intent's context.
         this.activity = this;

         this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

             public void onItemClick(AdapterView<?> parent, View view, int position, long row) {

                 Intent intent = new Intent(activity, AppPageActivity.class);

                 // AppInfo goes into the Intent as an extra, so it must be Parcelable or
                 // Serializable.
                 intent.putExtra("app_info", apps.get(position));

                 startActivity(intent);
             }

         });
        
        searchBar = (MaterialSearchBar) findViewById(R.id.searchBar);
        // Starts empty. The list changes only when a search is confirmed, not while typing.
        searchBar.setText("");
        searchBar.setSpeechMode(true);
        searchBar.setHint("Input app name");


        searchBar.setOnSearchActionListener(new MaterialSearchBar.OnSearchActionListener() {
            @Override
            public void onSearchConfirmed(CharSequence text) {
                filterApps(text.toString());
            }

            @Override
            public void onButtonClicked(int buttonCode) {

            }

            @Override
            public void onSearchStateChanged(boolean enabled) {

            }
        });
    }

    /**
     * Case-insensitive substring match on the app name. An empty string matches every app.
     * Each search starts again from the full list, so results do not narrow across searches.
     */
    void filterApps(String search){
        final List<AppInfo> matches = new ArrayList<AppInfo>();

        for (AppInfo app : this.apps){
            // Example: "cam" matches "Camera" and "WebCam Viewer" but not "Photos".
            if (app.getLabel().toLowerCase().contains(search.toLowerCase())){
                matches.add(app);
            }
        }
        // A fresh adapter over the matches replaces the old one rather than changing its list.
        this.adapter = new AppListAdapter(this,
                matches,
                getApplicationContext().getPackageManager());
        this.listView.setAdapter(this.adapter);

        // The listener is replaced too, because the old one indexes apps and would open the wrong
        // app for a filtered position.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long row) {

                Intent intent = new Intent(activity, AppPageActivity.class);

                intent.putExtra("app_info", matches.get(position));

                startActivity(intent);
            }

        });
    }
}
