/*
 * Shows a swipeable guide of three full-screen images in a gallery, then opens MainActivity and
 * finishes itself. The adapter shows a skip link on every page except the last, and an enter
 * button only on the last. Both controls open the main screen, and the enter button also sets a
 * flag. A fling on the last page posts a 5-second delayed task that opens the main screen only if
 * that flag is unset and the activity is not already finishing.
 */
package com.melnonia.aiacn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnonia.aiacn.R;
import com.melnonia.aiacn.view.InflexibleGallery;

public class GuideActivity extends BaseActivity {
    private InflexibleGallery gallery;
    /**
     * The array order is the page order, and its length is the page count the adapter reports.
     */
    private static final int[] guideImages = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The title-bar request above has to come before the content is set, or Android rejects
        // it.
        setContentView(R.layout.activity_guide);
        gallery = (InflexibleGallery) findViewById(R.id.gallery);
        GuideAdapter adapter = new GuideAdapter(this);
        gallery.setAdapter(adapter);
        gallery.setLastFlingListener(new InflexibleGallery.OnLastFlingListener () {
            @Override
            public void onLastFling() {
                //最后一页滑动事件：5秒后未点击进入则自动打开主界面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only the enter button sets this flag; skip, enter and back finish the
                        // screen, and an earlier fling's task may already have opened the main screen.
                        if(enterClicked == 0 && !isFinishing()) {
                            openMainActivity();
                        }
                    }
                }, 5 * 1000);
            }
        });
    }

    /**
     * Supplies the gallery's pages; skipView and enterButton are overwritten on each getView call,
     * so they only hold the most recently bound page's views.
     */
    private class GuideAdapter extends com.melnonia.aiacn.adapter.ListBaseAdapter {
        TextView skipView;
        LinearLayout enterButton;
        public GuideAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public Object getItem(int position) {
            return getImageResource(position);
        }

        @Override
        public long getItemId(int position) {
            // Every page shares id 0.
            return 0;
        }

        public Integer getImageResource(int pos) {
            return guideImages[pos];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps its earlier visibility and listeners, so everything below is
            // set again on each call.
            if (convertView == null) {
                convertView = View.inflate(GuideActivity.this, R.layout.item_guide, null);
            }
            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            img.setBackgroundResource(getImageResource(position));

            skipView = (TextView) convertView.findViewById(R.id.skip);
            enterButton = (LinearLayout) convertView.findViewById(R.id.btn_enter);

            // With three images, getCount() - 1 is 2, so pages 0 and 1 show skip and page 2 shows
            // enter.
            skipView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            enterButton.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMainActivity();
                }
            });
            enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before opening, so a pending delayed task sees it and does
                    // not open the main screen again.
                    enterClicked = 1;
                    openMainActivity();
                }
            });
            return convertView;
        }
    }
    /**
     * Starts at 0, becomes 1 only when enter is pressed, and is never reset.
     */
    private int enterClicked = 0;
    /**
     * finish() drops the guide, so pressing back from the main screen does not return here.
     */
    private void openMainActivity() {
        startActivity(new Intent(GuideActivity.this, MainActivity.class));
        finish();
    }
}
