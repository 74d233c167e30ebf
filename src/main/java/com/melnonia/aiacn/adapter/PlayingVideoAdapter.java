/*
 * Lists VideoInfo titles in item_playingvideo rows. Each row's button shows a short toast with
 * "移除" and the video name.
 */
package com.melnonia.aiacn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melnonia.aiacn.R;
import com.melnonia.aiacn.entity.VideoInfo;

public class PlayingVideoAdapter extends ListBaseAdapter<VideoInfo> {


    public PlayingVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=ViewHolder.get(context, convertView, R.layout.item_playingvideo);

        ((TextView)holder.findView(R.id.title)).setText(getItem(position).getName());

        holder.findView(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read again at click time, so the toast names whatever item is at
                // that position then.
                Toast.makeText(context,"移除"+getItem(position).getName(),Toast.LENGTH_SHORT).show();
            }
        });

        return holder.getConvertView();
    }
}
