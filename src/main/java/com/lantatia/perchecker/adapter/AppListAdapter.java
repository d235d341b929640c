/*
 * Shows a list of AppInfo items, each row filled from the item's label, permission summary,
 * description and the icon loaded by package name. getViewTypeCount and getItemViewType tell the
 * list which layout a recycled row has, so getView can rely on a convertView's ViewHolder already
 * holding the views that layout needs. getView inflates or reuses a row, caches its child views in
 * a ViewHolder tag, and then binds the item.
 */
package com.lantatia.perchecker.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.lantatia.perchecker.R;
import com.lantatia.perchecker.models.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row takes one of two layouts, picked by item.enabled. app_item shows details and a
 * description. perm_app_item shows a switch that opens the app's system settings page. In both,
 * getPackageName() is used for the icon lookup and the settings URI.
 */
public class AppListAdapter  extends ArrayAdapter<AppInfo> {

    private LayoutInflater inflater;
    private List<AppInfo> items = new ArrayList<>();
    private Context context;
    private PackageManager packageManager;

    public AppListAdapter(Context context, List<AppInfo> items, PackageManager pm) {
        // Resource id 0 is passed because getView inflates every row itself.
        super(context, 0, items);
        this.context = context;
        this.items = items;
        // Used in getView to load each row's icon by package name.
        this.packageManager = pm;
        this.inflater = LayoutInflater.from(context);
    }

    // Two view types, so a row is only recycled for an item of its own layout.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Enabled items map to type 0 (app_item) and the others to type 1 (perm_app_item). The
        // values must stay between 0 and getViewTypeCount() - 1.
        return getItem(position).enabled ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppInfo item = getItem(position);

        // Checks if an existing view is being reused
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            viewHolder.position = position;
            if (item.enabled)
            {
                // Inflated with a null parent, so the list's layout params are not applied to the
                // row's root view.
                convertView = inflater.inflate(R.layout.app_item, null);
                viewHolder.etcView = (TextView) convertView
                        .findViewById(R.id.app_etc);
                viewHolder.detailsView = (TextView) convertView
                        .findViewById(R.id.app_details);
                viewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.text_appname);
                viewHolder.iconView = (ImageView) convertView
                        .findViewById(R.id.app_image);
            }
            else
            {
                convertView = inflater.inflate(R.layout.perm_app_item, null);
                viewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.page_appname);
                viewHolder.iconView = (ImageView) convertView
                        .findViewById(R.id.page_app_image);
                viewHolder.toggle = (Switch) convertView
                        .findViewById(R.id.switch1);
            }
            // The viewHolder allows us to avoid re-looking up view references
            // Since views are recycled, these references will never change
            convertView.setTag(viewHolder);
        }
        else
        {
            // A recycled row always comes from the same view type, so its tag holds the fields
            // this item's layout fills.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A package that is no longer installed makes getApplicationIcon throw. The catch logs it,
        // and the row is returned partly bound.
        try {
            if (item.enabled)
            {
                viewHolder.nameView.setText(item.getLabel());
                viewHolder.detailsView.setText(item.getPermissionSummary() + " " + getContext().getResources().getString(R.string.app_detail));
                viewHolder.etcView.setText(item.getDescription());
                viewHolder.iconView
                        .setImageDrawable(packageManager.getApplicationIcon(item.getPackageName()));
            }
            else
            {
                viewHolder.nameView.setText(item.getLabel());
                viewHolder.iconView
                        .setImageDrawable(packageManager.getApplicationIcon(item.getPackageName()));
                // Copied into a local so the click listener can reach the toggle of the row it was
                // bound to.
                ViewHolder clickHolder = viewHolder;
                viewHolder.toggle.setChecked(item.system);
                viewHolder.toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A Switch flips itself on click. This resets it to item.system, so the
                        // row keeps showing the stored state and any change is left to the
                        // settings page.
                        clickHolder.toggle.setChecked(item.system);

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", item.getPackageName(), null));
                        // NEW_TASK lets the settings screen start even when the adapter's context
                        // is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches a row's child views. Fields that the row's layout lacks stay null.
     */
    static class ViewHolder {
        int position;
        TextView nameView;
        TextView detailsView;
        TextView etcView;
        ImageView iconView;
        Switch toggle;
    }
}
