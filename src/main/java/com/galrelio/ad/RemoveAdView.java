/*
 * Inflates the remove_ad layout and fits it to a banner: setSize narrows the text by 10 dp and
 * makes the root 9 dp taller than the given height, with both margins converted to pixels.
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

public class RemoveAdView extends FrameLayout{

    private Context context;
    private View view;

    public RemoveAdView(Context context) {
        super(context);
        this.context = context;
        view = LayoutInflater.from(getContext()).inflate(R.layout.remove_ad, this, true);
    }

    public void setSize(int width, int height){

        ScreenUtil screenUtil = new ScreenUtil();
        int incrementHeight = screenUtil.convertDpiToPx(context,9);
        int decrementWidth = screenUtil.convertDpiToPx(context,10);

        TextView textView = (TextView) view.findViewById(R.id.remove_ad_text);
        // The width argument is taken as pixels, since the 10 dp margin taken from it was
        // converted to pixels first.
        textView.setWidth(width - decrementWidth);

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.remove_ad_root);
        relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height + incrementHeight));
        invalidate();
    }
}
