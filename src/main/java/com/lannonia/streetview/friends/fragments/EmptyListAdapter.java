/*
 * Adapter that shows a single message row in place of an empty list.
 */
package com.lannonia.streetview.friends.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannonia.streetview.R;

/**
 * Always reports exactly one row, showing the message it was given, no matter what has been added.
 */
public class EmptyListAdapter extends ArrayAdapter<Object> {

	private String message;

	public EmptyListAdapter(Context context, String message) {
		// Resource 0 is never used, because getView inflates its own layout.
		super(context, 0);
		this.message = message;
	}

	@Override
	public int getCount() {
		// Fixed at one so the list never looks empty; getView never reads an item, so the empty
		// backing list is never indexed.
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A single row of a single type, so any convertView can be reused as is.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.text_list_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text_view);
		text.setText(message);
		return convertView;
	}
}
