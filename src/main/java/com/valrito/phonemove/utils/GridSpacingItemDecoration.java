package com.valrito.phonemove.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a grid whose items each take one span: edge on the left and right of the grid,
 * spacing between columns and between rows, with every column the same width. With includeEdge
 * the first row also gets edge above it and every row gets spacing below it.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private int edge;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, int edge, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.edge = edge;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed have no adapter position, and they keep zero offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // 每个item分到的左右留白之和，保证各列等宽
        int perItem = (2 * edge + (spanCount - 1) * spacing) / spanCount;
        // With spanCount 3, spacing 10 and edge 20, perItem is 20, and the columns get left/right
        // of 20/0, 10/10 and 0/20. That gives outer edges of 20 and gaps of 10. Integer division
        // can leave columns a pixel apart.
        outRect.left = edge + column * (spacing - perItem);
        outRect.right = perItem - outRect.left;
        if (includeEdge) {
            if (position < spanCount) {
                outRect.top = edge;
            }
            outRect.bottom = spacing;
        } else if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
