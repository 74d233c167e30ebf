/*
 * Section of the find-results list for one subject: a header row supplied by the parent
 * SectionAdapter, then rows of two videos each. The constructor fills every video's state from the
 * database through DownloadManager2. Binding a video also checks the download manager's in-memory
 * entries, so a finished download disables its button. openSubject opens CategoryActivity for the
 * subject.
 */
package com.melnonia.aiacn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.EmptyUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.activity.CategoryActivity;
import com.melnonia.aiacn.activity.PreviewActivity;
import com.melnonia.aiacn.data.FindEntity;
import com.melnonia.aiacn.download.DownloadManager2;
import com.melnonia.aiacn.entity.VideoInfo;

//专题section
public class SubjectSection extends SectionAdapter {

	private static final String TAG = SubjectSection.class.getSimpleName();

	public SubjectSection(Context context, FindEntity.ResultlistBeanX subject, int firstPosition) {
		super(context, subject, firstPosition);
		if (EmptyUtils.isNotEmpty(videos)) {
			for (VideoInfo videoInfo : videos) {
				// Runs once per video when the section is built, before any row is drawn.
				DownloadManager2.getInstance().fillFromDb(videoInfo, 0);
			}
		}
	}

	/**
	 * For example, 5 videos give (5+1)/2+1 = 4 rows and 4 give 3. When EmptyUtils.isEmpty(videos) holds, there
	 * are no rows, header included.
	 */
	@Override
	public int getCount() {
		// one header row plus two videos per row
		return EmptyUtils.isEmpty(videos) ? 0 : (videos.size() + 1) / 2 + 1;
	}

	@Override
	public boolean isSectionHeader() {
		return true;
	}

	/**
	 * Returns 1 for every position in this section.
	 */
	@Override
	public int getItemType(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null result from the parent, such as the header row, is returned as is. Only when
		// the parent returns null does this method build a two-column video row.
		View v = super.getView(position, convertView, parent);

		if (v == null) {
			ViewHolder holder = ViewHolder.get(context, convertView, R.layout.item_two_colums);
			RelativeLayout leftItem = holder.findView(R.id.item_left);
			RelativeLayout rightItem = holder.findView(R.id.item_right);
			// Row n of the section shows videos 2n and 2n+1. For example, with 5 videos, section
			// index 2 gives indexes 4 and 5, so only the left cell shows.
			int index = getSectionIndex(position) * 2;
			int index2 = index + 1;
			if (index < videos.size()) {
				VideoInfo video = videos.get(index);
				if (video != null) {
					leftItem.setVisibility(View.VISIBLE);
					bindVideo(video, leftItem, index);
				}
			} else {
				// INVISIBLE rather than GONE keeps the empty cell's space, so a lone video keeps
				// half the row's width.
				leftItem.setVisibility(View.INVISIBLE);
			}

			if (index2 < videos.size()) {
				VideoInfo video = videos.get(index2);
				if (video != null) {
					rightItem.setVisibility(View.VISIBLE);
					bindVideo(video, rightItem, index2);
				}
			} else {
				rightItem.setVisibility(View.INVISIBLE);
			}
			return holder.getConvertView();
		}
		return v;
	}

	@Override
	protected void openSubject() {
		// The cast throws ClassCastException if the section was built with a context that is not
		// an Activity.
		Activity activity = (Activity) context;
		Intent i = new Intent(activity, CategoryActivity.class);
		// The subject id travels as "category_id", and "is_subject" set to true tells the receiver
		// it is a subject rather than a category.
		i.putExtra("category_id", subject.subject_id);
		i.putExtra("title", subject.subject_name);
		i.putExtra("is_subject", true);
		Log.d(TAG, "open:" + subject.toString());
		activity.startActivity(i);
	}

	@Override
	public String getTitle() {
		return subject.subject_name;
	}

	private void bindVideo(final VideoInfo video, View v, final int index) {
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView downloadCount = (TextView) v.findViewById(R.id.download_count);

		img.setImageURI(Uri.parse(video.getIcon()));
		title.setText(video.getName());
		downloadCount.setText(video.getDownNum());

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("video", video);
				Log.d(TAG, "open preview:" + video.toString());
				i.setClass(context, PreviewActivity.class);

				context.startActivity(i);

			}
		});

		// A video not yet marked COMPLETE is looked up in memory by its icon string. If that entry
		// has finished, this copy is marked COMPLETE and its progress is set to its file size.
		if (video.getVideoStatus() != VideoInfo.VIDEO_STAUTS_COMPLETE){
			//查询内存，是否有正在下载的任务
			VideoInfo findVideoInfo = DownloadManager2.getInstance().findVideo(video.getIcon());
			if (findVideoInfo != null) {
				if (findVideoInfo.getVideoStatus() == VideoInfo.VIDEO_STAUTS_COMPLETE){
					video.setVideoStatus(findVideoInfo.getVideoStatus());
					video.setProgress(video.getFilesize());
				}
			}
		}

		// Set in both branches because recycled cells would otherwise keep the previous video's
		// button state.
		if (video.getVideoStatus() == VideoInfo.VIDEO_STAUTS_COMPLETE) {
			v.findViewById(R.id.download).setEnabled(false);
		} else {
			v.findViewById(R.id.download).setEnabled(true);
		}
		v.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadManager2.getInstance().addDownload(video);
			}
		});
	}
}
