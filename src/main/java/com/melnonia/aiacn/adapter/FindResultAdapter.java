/*
 * Flattens a FindEntity's result groups into one list. Each group that has videos becomes a
 * SubjectSection that starts at the running row total, and every list call is routed to the
 * section that holds the position. Each video is also cached by id, and the adapter registers as a
 * download listener for it. A finished or unknown download status is then copied onto the cached
 * object and the whole list is redrawn.
 */
package com.melnonia.aiacn.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.blankj.utilcode.utils.EmptyUtils;
import com.melnonia.aiacn.data.FindEntity;
import com.melnonia.aiacn.download.DownloadListener2;
import com.melnonia.aiacn.download.DownloadManager2;
import com.melnonia.aiacn.entity.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FindResultAdapter extends BaseAdapter implements DownloadListener2{

	private Context context;
	private FindEntity findEntity;
	private ArrayList<SectionAdapter> sections;
	private Map<String, VideoInfo> videoMap = new HashMap<>();

	public FindResultAdapter(Context context) {
		this.context = context;
		sections = new ArrayList<SectionAdapter>();
	}

	// 添加相关FindEntity数据
	public void setData(FindEntity entity) {
		// 添加数据前，把旧数据清空
		sections.clear();
		// Sections were cleared just above, so a null or empty entity leaves the list showing no
		// rows.
		if (entity == null || EmptyUtils.isEmpty(entity.resultlist)) {// 没有有效的数据
			return;
		}
		this.findEntity = entity;
		videoMap.clear();//刷新
		for (FindEntity.ResultlistBeanX item : entity.resultlist) {
			if (item!=null) {
				if (EmptyUtils.isNotEmpty(item.resultlist)) {
					// getCount() here sums only the sections added so far, so it is the new
					// section's first position. For example, a first group of 5 videos takes 4
					// rows, so the second section starts at 4.
					sections.add(new SubjectSection(context, item, getCount()));
					//把视频数据缓存起来，下载的时候好查找
					for (VideoInfo videoinfo : item.resultlist) {
						// A repeated id overwrites the earlier map entry, so only the last
						// VideoInfo with that id receives status updates.
						videoMap.put(videoinfo.getId(),videoinfo);
						DownloadManager2.getInstance().addListener(videoinfo.getId(),this);
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		int total = 0;
		for (SectionAdapter adapter : sections) {
			total += adapter.getCount();
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionAdapter section = null;
		// Picks the first section whose range contains the position. If none does, convertView is
		// returned unchanged.
		for (SectionAdapter adapter : sections) {
			if (!adapter.containsPosition(position)) {
				continue;
			} else {
				section = adapter;
				break;
			}
		}
		convertView = (section != null) ? section.getView(position, convertView, parent) : convertView;
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (SectionAdapter adapter : sections) {
			total += adapter.getViewTypeCount();
		}
		// Adds up the sections' type counts, then removes one for each section after the first.
		// For example, 3 sections with 2 types each give 1+6-2 = 5. With no sections the result is
		// 1-(0-1) = 2.
		return total - (sections.size() - 1);
	}

	@Override
	public int getItemViewType(int position) {
		// Falls back to type 0 when no section contains the position.
		int type = 0;
		for (SectionAdapter adapter : sections) {
			if (adapter.containsPosition(position)) {
				type = (adapter.getItemViewType(position));
				break;
			}
		}
		return type;
	}

	@Override
	public void notifyDataSetChanged() {
		// Each section is told first, then this adapter, so the views the list asks for are built
		// from the sections' updated state.
		for (SectionAdapter adapter : sections)
			adapter.notifyDataSetChanged();
		super.notifyDataSetChanged();
	}

	/**
	 * 监听下载状态，更新UI
	 * @param video
     */
	@Override
	public void onDownloadUpdate(VideoInfo video) {
		// Only COMPLETE and UNKNOW statuses reach the UI. Updates with any other status, such as
		// mid-download progress, are ignored here.
		if (video != null && (video.getVideoStatus() ==VideoInfo.VIDEO_STAUTS_COMPLETE || video.getVideoStatus() ==VideoInfo.VIDEO_STAUTS_UNKNOW)) {
			Log.d("huy_download","update findadaper ui:"+video.toDownloadInfo());
			if (EmptyUtils.isNotEmpty(videoMap)) {
				// Looks up the cached object by id, copies the new status and progress onto it,
				// and redraws the list.
				VideoInfo videoInfo = videoMap.get(video.getId());
				if (videoInfo != null){
					videoInfo.setVideoStatus(video.getVideoStatus());
					videoInfo.setProgress(video.getProgress());
					//更新ui
					notifyDataSetChanged();
				}
			}
		}
	}
}
