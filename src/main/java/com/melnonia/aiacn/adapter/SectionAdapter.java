package com.melnonia.aiacn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.melnonia.aiacn.data.FindEntity;
import com.melnonia.aiacn.entity.VideoInfo;

import java.util.List;

/**
 * One section of a joined list: a header row at firstPosition, then the rows a subclass binds.
 * Positions passed in are positions of the whole list.
 */
public abstract class SectionAdapter {
    /**
     * Marks a header row built here, so a recycled header is reused only as a header. It is not a
     * ViewHolder, so ViewHolder.get never takes a header for a video row.
     */
    private static final String HEADER_TAG = "section_header";

    protected Context context;
    protected FindEntity.ResultlistBeanX subject;
    protected List<VideoInfo> videos;
    protected int firstPosition;

    public SectionAdapter(Context context, FindEntity.ResultlistBeanX subject, int firstPosition) {
        this.context = context;
        this.subject = subject;
        this.videos = subject.resultlist;
        this.firstPosition = firstPosition;
    }

    public boolean containsPosition(int position) {
        return position >= firstPosition && position < firstPosition + getCount();
    }

    /**
     * Index of a row after the header: the first video row is 0.
     */
    public int getSectionIndex(int position) {
        return position - firstPosition - 1;
    }

    /**
     * The header row for the header position; null for every other row, which the subclass binds.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position != firstPosition) {
            return null;
        }
        TextView header;
        if (convertView instanceof TextView && HEADER_TAG.equals(convertView.getTag())) {
            header = (TextView) convertView;
        } else {
            header = new TextView(context);
            header.setTag(HEADER_TAG);
            header.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            header.setPadding(padding, padding, padding, padding);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            header.setTextColor(Color.BLACK);
        }
        header.setText(getTitle());
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubject();
            }
        });
        return header;
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 0 for the header, getItemType(position) for the other rows.
     */
    public int getItemViewType(int position) {
        if (position == firstPosition) {
            return 0;
        }
        return getItemType(position);
    }

    /**
     * Nothing is cached here, so there is nothing to refresh; the joined adapter redraws the rows.
     */
    public void notifyDataSetChanged() {
    }

    public abstract int getCount();

    public abstract boolean isSectionHeader();

    public abstract int getItemType(int position);

    protected abstract void openSubject();

    public abstract String getTitle();
}
