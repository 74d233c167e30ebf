/*
 * Binds search-result VideoInfo items to item_search rows showing the icon, title, praise count
 * and download count. Tapping the row opens PreviewActivity with the video. The download button
 * passes the video to DownloadManager2.
 */
package com.melnonia.aiacn.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnonia.aiacn.R;
import com.melnonia.aiacn.activity.PreviewActivity;
import com.melnonia.aiacn.download.DownloadManager2;
import com.melnonia.aiacn.entity.VideoInfo;

public class SearchAdapter extends ListBaseAdapter<VideoInfo> {

    public SearchAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, R.layout.item_search);

        // Captured here for the download button, while the row click looks the item up again by
        // position when it is tapped.
        final VideoInfo item = getItem(position);

        ImageView img = (ImageView) holder.findView(R.id.img);
        TextView title = (TextView) holder.findView(R.id.title);
        TextView praise = (TextView) holder.findView(R.id.praise);
        TextView downloadCount = (TextView) holder.findView(R.id.download_count);

        // Unlike FindVideoAdapter, the item is used without a null check, so the position has to
        // be inside the list.
        img.setImageURI(Uri.parse(item.getIcon()));
        title.setText(item.getName());
        praise.setText(item.getPraiseNum());
        downloadCount.setText(item.getDownNum());


        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent();
                // Reads the item at click time, so a list changed after binding sends whatever
                // item now holds this position.
                i.putExtra("video",getItem(position));
                i.setClass(context, PreviewActivity.class);

                context.startActivity(i);

            }
        });

        holder.findView(R.id.download).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DownloadManager2.getInstance().addDownload(item);

            }
        });

        return holder.getConvertView();
    }

}
