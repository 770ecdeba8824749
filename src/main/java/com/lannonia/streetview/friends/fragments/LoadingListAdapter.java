/*
 * Shows a single loading row by inflating one layout and reporting a count of one, whatever items
 * the adapter holds.
 */
package com.lannonia.streetview.friends.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lannonia.streetview.R;

public class LoadingListAdapter extends ArrayAdapter<Object> {

	public LoadingListAdapter(Context context) {
		super(context, 0);
	}
	
	@Override
	public int getCount() {
		// The count is fixed at one, so items added to the adapter never show.
		return 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds the loading layout, so it is returned unchanged.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.loading_list_view, parent, false);
		}
		
		return convertView;
	}
}
