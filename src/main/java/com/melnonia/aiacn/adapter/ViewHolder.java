/*
 * Recycles list rows by inflating a layout once and storing the holder in the root view's tag.
 * get() reuses a row only when its holder was built for the same layout. findView caches child
 * lookups by id, so repeated binds skip findViewById.
 */
package com.melnonia.aiacn.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

public class ViewHolder {

	private View convertView;
	private SparseArray<View> views;
	private SparseArray<SparseArray<View>> childViews;
	private int layoutId;

	private ViewHolder(Context context, int layoutId) {
		this.layoutId = layoutId;
		views = new SparseArray<View>();
		childViews = new SparseArray<SparseArray<View>>();
		// Inflated without a parent. Setting the tag lets get() later find this holder from the
		// recycled view.
		convertView = LayoutInflater.from(context).inflate(layoutId, null);
		convertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, int layoutId) {
		// Builds a new row when there is nothing to recycle or the recycled view was not built by
		// ViewHolder.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, layoutId);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// a recycled view inflated from another layout is not reused
			Log.d("ViewHolder","holder.getLayoutId()="+holder.getLayoutId()+",layoutId="+layoutId);
			if (holder.getLayoutId()!=layoutId) {
				return new ViewHolder(context, layoutId);
			}
			return holder;
		}
	}

	public <T extends View> T findView(int id) {
		// Found views are cached by id. A null result is stored too, but because null fails the
		// check above, that id is searched again on the next call.
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// where the caller assigns the result.
		@SuppressWarnings("unchecked")
		T _v = (T) view;
		return _v;
	}

	public View getConvertView() {
		return convertView;
	}
	
	public int getLayoutId(){
		return layoutId;
	}

}
