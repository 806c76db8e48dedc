/*
 * Lays out added views two per row, stacking inflated row layouts vertically; each row holds a
 * left and a right container. columnIndex records which side receives the next child, and after a
 * right-hand child a fresh row is appended. A new row stays GONE until its first child arrives, so
 * no blank row shows.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gpshopper.charlotterusse.R;

public class GridViewGroup extends LinearLayout {
	private int columnIndex = 0;
	private LinearLayout rowLayout;
	private FrameLayout leftContainer;
	private FrameLayout rightContainer;
	
	public GridViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public GridViewGroup(Context context) {
		super(context);
		init();
	}
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		addRow(getContext());
	}
	private void addRow(Context context) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowLayout = (LinearLayout) inflater.inflate(R.layout.list_item_facet_selector_row, null);
		rowLayout.setVisibility(GONE);
		// Rows go through super.addView because this class's addView override places children into
		// cells; calling the override would put a row inside a cell.
		super.addView(rowLayout);
		columnIndex = 0;
		leftContainer = (FrameLayout) rowLayout.findViewById(R.id.left);
		rightContainer = (FrameLayout) rowLayout.findViewById(R.id.right);
	}
	
	@Override
	public void addView(View c) {
		// With three children, row one gets a left and a right child and row two gets a left
		// child; row two's right cell stays empty.
		if (columnIndex == 0) {
			leftContainer.addView(c, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			columnIndex ++;
			rowLayout.setVisibility(VISIBLE);
		} else {
			rightContainer.addView(c, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			addRow(getContext());
		}
	}
	
	@Override
	public void removeAllViews() {
		// The rows are discarded along with their children, so a new starting row is added to give
		// the next addView containers to fill.
		super.removeAllViews();
		columnIndex = 0;
		addRow(getContext());
	}
}
