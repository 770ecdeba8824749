/*
 * Layout that lists source URLs as clickable links stacked one under another below the inflated
 * sources view. Each addSourceLink call places its link below the view whose id nextId holds, then
 * moves nextId on to the new link's id.
 */
package com.lannonia.streetview.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannonia.streetview.R;

public class SourcesView extends RelativeLayout {
	private Context context;

	/**
	 * Id of the last view in the stack; each new link goes below it and takes this value plus one.
	 */
	private int nextId = R.id.sources_view; 
	
	
	public SourcesView(Context context) {
		super(context);
		initView(context);
	}
	
	public SourcesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SourcesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}


	private void initView(Context context) {
		inflate(context, R.layout.sources_view, this);
		this.context = context;
	}
	
	public void addSourceLink(String url) {
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, nextId);
		
		TextView linkView = new TextView(context);
		// The URL is HTML-escaped before it goes into both the href and the link text, so quotes
		// or angle brackets in it cannot end the attribute or tag early.
		String escapedUrl = TextUtils.htmlEncode(url);
		linkView.setText(Html.fromHtml("	<a href=\"" + escapedUrl + "\">" + escapedUrl + "</a>"));
		linkView.setTextSize(12);
		// For example, the first link sits below R.id.sources_view and takes that id plus one; the
		// second sits below the first and takes that id plus two.
		linkView.setId(nextId + 1);
		// Taps open the link only with a movement method set; without it the text is not
		// clickable.
		linkView.setMovementMethod(LinkMovementMethod.getInstance());
		
		addView(linkView, params);
		nextId += 1;
	}
	
}
