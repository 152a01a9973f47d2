/*
 * A full-width view inflated from the background_ad layout and sized around a banner: setSize
 * makes its text 10 dp narrower than the given width and its root 9 dp taller than the given
 * height, with both margins converted to pixels first.
 */
package com.galrelio.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelio.adlib.util.ScreenUtil;
import com.dornevex.buraco.lite.R;

public class BackgroundAdView extends FrameLayout {

    private Context context;
    private View view;

    public BackgroundAdView(Context context) {
        super(context);
        this.context = context;
        int layout = R.layout.background_ad;
        view = LayoutInflater.from(getContext()).inflate(layout, this, true);
    }

    public void setSize(int width, int height){

        ScreenUtil screenUtil = new ScreenUtil();
        int incrementHeight = screenUtil.convertDpiToPx(context,9);
        int decrementWidth = screenUtil.convertDpiToPx(context,10);

        TextView textView = (TextView) view.findViewById(R.id.background_ad_text);
        textView.setWidth(width - decrementWidth);

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.background_ad_root);
        // LayoutParams resolves to FrameLayout.LayoutParams here, so the root always fills the
        // parent's width.
        relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height + incrementHeight));
        invalidate();
    }
}
