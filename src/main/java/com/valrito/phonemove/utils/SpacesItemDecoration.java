package com.valrito.phonemove.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a vertical gap of space pixels between the rows of a list (none above the first row).
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * In pixels, as outRect offsets are raw pixels, not dp.
     */
    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Position 0 gets no gap, and neither does a view whose position is NO_POSITION (-1).
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = space;
        }
    }
}
