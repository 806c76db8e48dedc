/*
 * Lays its children out in rows of six cells, stacked vertically. Each call to addView puts the
 * child into the next free cell of the current row, and filling the sixth cell appends a fresh,
 * hidden row, after which the cell fields and cellIndex point at that new row. removeAllViews
 * drops every row and starts again with one empty row.
 */
package com.calvafen.mobile.consumer.views.swatches;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gpshopper.charlotterusse.R;

public class SwatchesGridView extends LinearLayout {

    private LinearLayout rowLayout;
    private FrameLayout cell1;
    private FrameLayout cell2;
    private FrameLayout cell3;
    private FrameLayout cell4;
    private FrameLayout cell5;
    private FrameLayout cell6;
    /**
     * Next free cell in the current row, from 0 to 5; it returns to 0 whenever a new row is
     * created.
     */
    private int cellIndex = 0;

    public SwatchesGridView(final Context context) {
        super(context);
        init();
    }

    public SwatchesGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        addNewRow(getContext());
    }

    private void addNewRow(Context context) {
        // Creates a row inflating from layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowLayout = (LinearLayout) inflater.inflate(R.layout.list_item_swatches_selector_row, null);
        // Starts hidden so an empty trailing row takes no space; the first child placed in it
        // makes it visible.
        rowLayout.setVisibility(View.GONE);
        // Uses the inherited addView because this class's own override would try to place the row
        // inside a cell.
        super.addView(rowLayout);
        cellIndex = 0;

        // Get references to its children
        cell1 = (FrameLayout) rowLayout.findViewById(R.id.view_1);
        cell2 = (FrameLayout) rowLayout.findViewById(R.id.view_2);
        cell3 = (FrameLayout) rowLayout.findViewById(R.id.view_3);
        cell4 = (FrameLayout) rowLayout.findViewById(R.id.view_4);
        cell5 = (FrameLayout) rowLayout.findViewById(R.id.view_5);
        cell6 = (FrameLayout) rowLayout.findViewById(R.id.view_6);
    }

    @Override
    public void addView(View child) {
        // Example: with eight children, the first six fill row one, the sixth also creates row
        // two, and children seven and eight land in its first two cells.
        switch (cellIndex) {
            case 0:
                cell1.addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                rowLayout.setVisibility(View.VISIBLE);
                cellIndex++;
                break;
            case 1:
                cell2.addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                cellIndex++;
                break;
            case 2:
                cell3.addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                cellIndex++;
                break;
            case 3:
                cell4.addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                cellIndex++;
                break;
            case 4:
                cell5.addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                cellIndex++;
                break;
            case 5:
                cell6.addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // No cellIndex++ here: addNewRow resets the index to 0 for the new row.
                addNewRow(getContext());
                break;
        }    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        cellIndex = 0;

        addNewRow(getContext());
    }
}
