/*
 * Adds no behaviour to RecyclerView. Its three constructors pass straight to the superclass, so it
 * can be built from code, inflated from a layout's attributes, or inflated with a default style
 * attribute.
 */
package com.valrito.phonemove.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Plain RecyclerView used by the transfer tab's card list.
 */
public class MyRecycleView extends RecyclerView {

    public MyRecycleView(Context context) {
        super(context);
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
