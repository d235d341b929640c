/*
 * Feeds an expandable list in which each group row shows a bold title with a meta line and each
 * child row shows one string. Groups are indexed by position in groupTitles, and groupMeta holds
 * the meta text at the same index. childrenMap gives each title's child strings, so the three
 * structures must agree: every title needs a key in the map, and groupMeta needs at least as many
 * entries as groupTitles. Ids are plain positions and are declared unstable.
 */
package com.lantatia.perchecker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lantatia.perchecker.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableGroupAdapter extends BaseExpandableListAdapter {

    private List<String> groupTitles, groupMeta;
    private HashMap<String, List<String>> childrenMap;
    private Context context;

    public ExpandableGroupAdapter(Context context, List<String> groupTitles,
                              List<String> groupMeta, HashMap<String, List<String>> childrenMap) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.groupMeta = groupMeta;
        this.childrenMap = childrenMap;
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the child list by the group's title, so two groups with the same title share
        // one list of children.
        return this.childrenMap.get(this.groupTitles.get(groupPosition))
                .get(childPosition);
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within a group. hasStableIds returning false tells the list not to rely on
        // it.
        return childPosition;
    }
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row is only refilled, since the layout holds a single text view.
            convertView = inflater.inflate(R.layout.expandlist_item, null);
        }
        TextView txtListChild = (TextView) convertView.findViewById(R.id.expandedListItem);
        txtListChild.setText(childText);
        return convertView;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childrenMap.get(this.groupTitles.get(groupPosition))
                .size();
    }
    @Override
    public Object getGroup(int groupPosition) {
        return this.groupTitles.get(groupPosition);
    }

    /**
     * Not part of the adapter interface. getGroupView uses it to fetch the meta text at the same
     * index as the title.
     */
    public Object getGroupMeta(int groupPosition) { return this.groupMeta.get(
            groupPosition); }

    @Override
    public int getGroupCount() {
        return this.groupTitles.size();
    }
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String groupTitle = (String) getGroup(groupPosition);
        String groupMeta = (String) getGroupMeta(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandlist_group, null);
        }
        TextView listTitle = (TextView) convertView.findViewById(R.id.listTitle);
        TextView listMeta = (TextView) convertView.findViewById(R.id.listmeta);
        // Set on each bind, so a recycled group row is bold whatever its earlier state.
        listTitle.setTypeface(null, Typeface.BOLD);
        listTitle.setText(groupTitle);
        listMeta.setText(groupMeta);
        return convertView;
    }
    @Override
    public boolean hasStableIds() {
        return false;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
