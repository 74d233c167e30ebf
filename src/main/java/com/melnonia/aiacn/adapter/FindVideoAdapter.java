/*
 * Binds VideoInfo items to item_video_find rows showing the icon, name and download count. Tapping
 * a row opens PreviewActivity with the video as an extra. The row's download button hands the
 * video to DownloadManager2 and is disabled once the video's status is COMPLETE.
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

public class FindVideoAdapter extends ListBaseAdapter<VideoInfo> {

    public FindVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.get reuses convertView only when it was inflated from this same layout, and
        // otherwise inflates a new row.
        ViewHolder holder = ViewHolder.get(context, convertView, R.layout.item_video_find);
        final VideoInfo info = getItem(position);
        // getItem returns null for an out-of-range position, and then the row is returned without
        // new data bound to it.
        if (info != null) {
            bindInfo(info, holder.getConvertView(), position);
        }
        return holder.getConvertView();
    }

    private void bindInfo(final VideoInfo info, View v, final int position) {
        ImageView img = (ImageView) v.findViewById(R.id.img);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView downloadCount = (TextView) v.findViewById(R.id.download_count);

        img.setImageURI(Uri.parse(info.getIcon()));
        title.setText(info.getName());
        downloadCount.setText(info.getDownNum());
        bindActions(v, info, position);
    }

    private void bindActions(View v, final VideoInfo info, final int position) {

        // Both branches set the enabled state because rows are recycled. Setting it only in one
        // case would leave a reused row's button in its previous item's state.
        if (info.getVideoStatus() == VideoInfo.VIDEO_STAUTS_COMPLETE) {
            v.findViewById(R.id.download).setEnabled(false);
        } else {
            v.findViewById(R.id.download).setEnabled(true);
        }

        // Click listeners are replaced on every bind, so a recycled row always acts on the item it
        // now shows.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (info != null) {
                    Intent i = new Intent();
                    // putExtra with this object compiles only because VideoInfo is Parcelable or
                    // Serializable.
                    i.putExtra("video", info);
                    i.setClass(context, PreviewActivity.class);
                    context.startActivity(i);
                }
            }
        });

        v.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DownloadManager2.getInstance().addDownload(info);
            }
        });
    }
}
