/*
 * Feeds a two-level list of map services to an ExpandableListView. Group keys come from the groups
 * list, which getGroupView casts to String. Each group's children are WmsLayer objects in a List
 * stored in childrenByGroup under that key. Both collections must be assigned before the list view
 * asks for counts. Child rows attach click listeners that carry their positions and an action
 * code, and group rows attach one for the group options text. Group rows switch between two
 * indicator images depending on expansion, and show a spacer view when neither image is visible.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.vellanor.ita.crtdrd.R;

import java.util.HashMap;
import java.util.List;

import ogc.wms.WmsLayer;

public final class CatalogExpandableAdapter extends BaseExpandableListAdapter {

  /**
   * Drawable state sets indexed by expansion: index 0 is the empty state and index 1 holds
   * state_expanded, so isExpanded ? 1 : 0 picks the matching one.
   */
  public static final int[][] GROUP_INDICATOR_STATES = {
      new int[0],
      new int[]{android.R.attr.state_expanded}
  };

  /**
   * Ordered group keys: a key's index here is its group position and the key used to look it up in
   * childrenByGroup.
   */
  public List groups;
  /**
   * Every key in groups needs a List here, because getChild and getChildrenCount dereference the
   * looked-up value directly.
   */
  public HashMap childrenByGroup;

  public final Context context;

  public GroupListener expandListener;
  public GroupListener collapseListener;

  public CatalogExpandableAdapter(Context context) {
    this.context = context;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    // Resolves the group key first, then indexes into that group's child list; an out-of-range
    // position throws from List.get.
    return ((List) childrenByGroup.get(getGroup(groupPosition))).get(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Child IDs are plain positions within the group, which is why hasStableIds reports false.
    return childPosition;
  }

  @Override
  public View getChildView(final int groupPosition, final int childPosition,
                           boolean isLastChild, View convertView, ViewGroup parent) {

    // Only a null convertView inflates a new item layout. Recycled rows are reused, and their
    // listeners are replaced below on every bind, so a recycled row never keeps an older position.
    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = infalInflater.inflate(R.layout.catalog_list_item_layout, null);
    }

    TextView textView = convertView.findViewById(R.id.expandedListItem);
    final WmsLayer child = (WmsLayer) getChild(groupPosition, childPosition);
    textView.setText(child.name);
    // Tapping the layer name sends action code 0; the options text below sends 1 for the same
    // child.
    textView.setOnClickListener(
        new ListItemClickListener(this, groupPosition, childPosition, 0));

    TextView textViewWmsLayer = convertView.findViewById(R.id.expandedListItemOptions);
    textViewWmsLayer.setOnClickListener(
        new ListItemClickListener(this, groupPosition, childPosition, 1));

    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // An empty child list gives a count of 0, which getGroupView uses to render the group without
    // an expand arrow.
    return ((List) childrenByGroup.get(getGroup(groupPosition))).size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groups.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return groups.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                           ViewGroup parent) {

    Context context = this.context;
    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = infalInflater.inflate(R.layout.catalog_list_group_layout, null);
    }

    TextView itemName = convertView.findViewById(R.id.listGroup);
    itemName.setText((String) getGroup(groupPosition));

    View groupIndicator = convertView.findViewById(R.id.group_indicator);
    View groupIndicator2 = convertView.findViewById(R.id.group_indicator2);
    View groupIndicator3 = convertView.findViewById(R.id.group_indicator3);

    TextView textViewWmsLayerGroup = convertView.findViewById(R.id.expandedListGroupOptions);

    if (groupIndicator != null) {
      ImageView indicatorImageGroup = (ImageView) groupIndicator;
      ImageView indicatorImageGroupInverted = (ImageView) groupIndicator2;
      // Empty groups hide both arrows and show the options text, except the group whose label
      // equals R.string.defaultGroup, which never shows it.
      if (getChildrenCount(groupPosition) == 0) {
        indicatorImageGroup.setVisibility(View.GONE);
        indicatorImageGroupInverted.setVisibility(View.GONE);
        if (!itemName.getText().equals(context.getString(R.string.defaultGroup))) {
          textViewWmsLayerGroup.setVisibility(View.VISIBLE);
        } else {
          textViewWmsLayerGroup.setVisibility(View.GONE);
        }
      } else {
        // Non-empty groups never show the options text. Exactly one arrow image is visible:
        // groupIndicator when collapsed, groupIndicator2 when expanded.
        indicatorImageGroup.setVisibility(View.VISIBLE);
        indicatorImageGroupInverted.setVisibility(View.GONE);
        textViewWmsLayerGroup.setVisibility(View.GONE);
        if (isExpanded) {
          groupIndicator.setVisibility(View.GONE);
          groupIndicator2.setVisibility(View.VISIBLE);
          // Sets the drawable state to the GROUP_INDICATOR_STATES entry for the current expansion,
          // so a state-list drawable matches it; in this branch that is index 1.
          indicatorImageGroup.getDrawable().setState(
              GROUP_INDICATOR_STATES[isExpanded ? 1 : 0]);
          indicatorImageGroupInverted.getDrawable().setState(
              GROUP_INDICATOR_STATES[isExpanded ? 1 : 0]);
        } else if (!isExpanded) {
          groupIndicator.setVisibility(View.VISIBLE);
          groupIndicator2.setVisibility(View.GONE);
          indicatorImageGroup.getDrawable().setState(
              GROUP_INDICATOR_STATES[isExpanded ? 1 : 0]);
          indicatorImageGroupInverted.getDrawable().setState(
              GROUP_INDICATOR_STATES[isExpanded ? 1 : 0]);
        }
      }
    }
    // When both arrows are gone (an empty group), the third view becomes INVISIBLE rather than
    // GONE, so it still takes the arrow's layout space.
    if (groupIndicator.getVisibility() == View.GONE
        && groupIndicator2.getVisibility() == View.GONE) {
      groupIndicator3.setVisibility(View.INVISIBLE);
    } else {
      groupIndicator3.setVisibility(View.GONE);
    }

    // Rebuilt on each bind, so a recycled group row reports the current group position, with
    // action code 1.
    textViewWmsLayerGroup.setOnClickListener(
            new com.google.android.material.datepicker.CatalogGroupClickListener(this, groupPosition, 1));
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    // IDs are positions, which shift whenever the lists change, so they cannot be declared stable.
    return false;
  }

  @Override
  public boolean isChildSelectable(int arg0, int arg1) {
    return true;
  }
}
