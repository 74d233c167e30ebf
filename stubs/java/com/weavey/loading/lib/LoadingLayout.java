// Stand-in for the LoadingLayout library (com.weavey.loading.lib): a status layout around its content.
package com.weavey.loading.lib;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Status 0 shows the XML children (the content); 1 empty and 2 error show a tip built from the
 * shared config instead.
 */
public class LoadingLayout extends FrameLayout {
    private static final Config config = new Config();

    private int status = 0;
    private LinearLayout tipView;
    private ImageView tipImage;
    private TextView tipText;
    private Button retryButton;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Config getConfig() {
        return config;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        if (status != 0 && tipView == null) {
            createTipView();
        }
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            boolean show = child == tipView ? status != 0 : status == 0;
            child.setVisibility(show ? VISIBLE : GONE);
        }
        if (status != 0) {
            fillTipView(status);
        }
    }

    private void createTipView() {
        Context context = getContext();
        tipView = new LinearLayout(context);
        tipView.setOrientation(LinearLayout.VERTICAL);
        tipView.setGravity(Gravity.CENTER);
        tipImage = new ImageView(context);
        tipView.addView(tipImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipText = new TextView(context);
        tipText.setGravity(Gravity.CENTER);
        tipView.addView(tipText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // This stub gives the retry button no click handler, so a tap does nothing; in the
        // library, the reload button calls back a reload listener.
        retryButton = new Button(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                config.retryWidth > 0 ? config.retryWidth : LayoutParams.WRAP_CONTENT,
                config.retryHeight > 0 ? config.retryHeight : LayoutParams.WRAP_CONTENT);
        tipView.addView(retryButton, buttonParams);
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void fillTipView(int status) {
        Context context = getContext();
        int image;
        String text;
        // Any status other than 0 and 1 takes this error branch, so status 3 (no network) and 4
        // (loading) show the error tip in this stub, unlike the library, which has its own
        // no-network and loading pages.
        if (status == 1) {
            image = config.emptyImage;
            text = config.emptyText;
        } else {
            image = config.errorImage;
            text = config.errorText;
        }
        if (image != 0) {
            tipImage.setImageResource(image);
            tipImage.setVisibility(VISIBLE);
        } else {
            tipImage.setVisibility(GONE);
        }
        tipText.setText(text);
        if (config.tipTextColor != 0) {
            tipText.setTextColor(ContextCompat.getColor(context, config.tipTextColor));
        }
        if (config.tipTextSize > 0) {
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.tipTextSize);
        }
        retryButton.setText(config.retryText);
        if (config.retryTextSize > 0) {
            retryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.retryTextSize);
        }
        if (config.retryColor != 0) {
            retryButton.setTextColor(ContextCompat.getColor(context, config.retryColor));
        }
        retryButton.setVisibility(status == 1 ? GONE : VISIBLE);
    }

    /**
     * Process-wide defaults. Images, layout and colours are resource ids; sizes are pixels.
     */
    public static class Config {
        String errorText = "";
        String emptyText = "";
        int errorImage;
        int emptyImage;
        int tipTextColor;
        int tipTextSize;
        String retryText = "";
        int retryTextSize;
        int retryColor;
        int retryWidth;
        int retryHeight;

        /** Error text. */
        public Config setErrorText(String text) {
            errorText = text;
            return this;
        }

        /** Empty text. */
        public Config setEmptyText(String text) {
            emptyText = text;
            return this;
        }

        /** No-network text: the no-network page isn't used. */
        public Config setNoNetworkText(String text) {
            return this;
        }

        /** Retry button text. */
        public Config setReloadButtonText(String text) {
            retryText = text;
            return this;
        }

        /** Error image resource. */
        public Config setErrorImage(int resId) {
            errorImage = resId;
            return this;
        }

        /** Empty image resource. */
        public Config setEmptyImage(int resId) {
            emptyImage = resId;
            return this;
        }

        /** No-network image resource: the no-network page isn't used. */
        public Config setNoNetworkImage(int resId) {
            return this;
        }

        /** Loading layout resource: the loading page isn't used. */
        public Config setLoadingPageLayout(int layoutId) {
            return this;
        }

        /** Tip text size in pixels. */
        public Config setAllTipTextSize(int px) {
            tipTextSize = px;
            return this;
        }

        /** Tip text colour resource. */
        public Config setAllTipTextColor(int colorResId) {
            tipTextColor = colorResId;
            return this;
        }

        /** Retry button text size in pixels. */
        public Config setReloadButtonTextSize(int px) {
            retryTextSize = px;
            return this;
        }

        /** Retry button text colour resource. */
        public Config setReloadButtonTextColor(int colorResId) {
            retryColor = colorResId;
            return this;
        }

        /** Retry button width and height in pixels. */
        public Config setReloadButtonWidthAndHeight(int width, int height) {
            retryWidth = width;
            retryHeight = height;
            return this;
        }
    }
}
