/*
 * Backs an ExpandableListView with a two-level tree. Group rows come from the groups list by
 * position. Each group's children are looked up in the children map, using the group object itself
 * as the key. Both collections are the caller's own references, so later edits show once the list
 * is told to refresh. Rows are inflated once and then reused through convertView, and only the
 * name text is set on each bind.
 */
package com.quateno.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quateno.admin.DataBase.Categories;

import java.util.HashMap;
import java.util.List;

/**
 * The drawer: a row per category name, and under a group the categories the map holds for it.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<Categories> groups;
    private final HashMap<Categories, List<Categories>> children;

    public ExpandableListAdapter(Context context, List<Categories> groups, HashMap<Categories, List<Categories>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no map entry counts as childless, so its row expands to nothing instead of
        // failing here.
        List<Categories> list = children.get(groups.get(groupPosition));
        return list == null ? 0 : list.size();
    }

    @Override
    public Categories getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Categories getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they change whenever the lists change; hasStableIds returns
        // false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at zero in every group, so the first child of each group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list view adds the row to itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.drawer_group_name)).setText(getGroup(groupPosition).getname());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_child_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.drawer_child_name)).setText(getChild(groupPosition, childPosition).getname());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts taps, so the list's child click listener fires for any of them.
        return true;
    }
}
