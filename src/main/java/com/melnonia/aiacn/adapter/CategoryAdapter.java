/*
 * Adapts a list of categories to grid cells, each showing only the category's name. The cell
 * layout is item_category, obtained through ViewHolder.get, and items come from ListBaseAdapter.
 * setData simply forwards to replaceItems.
 */
package com.melnonia.aiacn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnonia.aiacn.R;
import com.melnonia.aiacn.data.CategoryEntity;

import java.util.List;

/**
 * One grid cell per category, showing its name.
 */
public class CategoryAdapter extends ListBaseAdapter<CategoryEntity.ResultlistBean> {

    public CategoryAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the categories shown; a null list empties the grid.
     */
    public void setData(List<CategoryEntity.ResultlistBean> list) {
        replaceItems(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, R.layout.item_category);
        CategoryEntity.ResultlistBean item = getItem(position);
        TextView name = holder.findView(R.id.name);
        // A null item shows an empty name instead of throwing.
        name.setText(item != null ? item.name : "");
        return holder.getConvertView();
    }
}
