/*
 * Expandable list that can report which groups are currently expanded, as the adapter's group ids.
 */
package com.lannonia.streetview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class MyExpandableListView extends ExpandableListView {

	public MyExpandableListView(Context context) {
		super(context);
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	 /**
	  * Walks every group position in order and collects the adapter's id for each expanded one.
	  * Returns null when no adapter is set and an empty array when no group is expanded; for
	  * example, with groups 0 to 3 and groups 1 and 3 expanded, it returns the ids of those two
	  * groups in that order.
	  */
	 public long[] getExpandedIds() {
         long[] expandedIds = null;
         ExpandableListAdapter adapter = getExpandableListAdapter();
         if (adapter != null) {
        	 int groupCount = adapter.getGroupCount();
        	 List<Long> idList = new ArrayList<Long>();
        	 for (int i = 0; i < groupCount; i++) {
        		 if (isGroupExpanded(i)) {
        			 long groupId = adapter.getGroupId(i);
        			 idList.add(groupId);
        		 }
        	 }
        	 expandedIds = toLongArray(idList);
         }
         return expandedIds;
	}
	 
	/**
	 * Unboxes the collected ids into a primitive array of the same length and order.
	 */
	private static long[] toLongArray(List<Long> list) {
		long[] ret = new long[list.size()];
		int i = 0;
		for (Long e : list)
			ret[i++] = e.longValue();
		return ret;
	}
	 
}
