/*
 * Minimal adapter for filling a layout by hand. Subclasses build each row in getView(position),
 * getCount and getItem read the supplied list, and getLayoutInflater is built from the stored
 * context.
 */
package com.solnevia.android.live.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

//LinearLayout类型的Adapter
public abstract class LinearLayoutBaseAdapter {
    protected List<? extends Object> list;
    protected Context context;

    public LinearLayoutBaseAdapter(Context context, List<? extends Object> list) {
        this.context = context;
        this.list = list;
    }

    public LayoutInflater getLayoutInflater() {
        // A null context gives a null inflater, so callers must check before inflating.
        if (context != null) return LayoutInflater.from(context);
        else return null;
    }

    public int getCount() {
        if (list != null) return list.size();
        else return 10;
    }

    public Object getItem(int position) {
        // position must lie in 0..size-1, since List.get throws otherwise.
        if (list != null) return list.get(position);
        else return null;
    }

    public abstract View getView(int position);
}
