/*
 * Shows a 300x250 Google Mobile Ads banner inside a full-screen overlay added to the activity's
 * root layout, trying the tag's ad unit ids in order until one loads. Loading runs on the UI
 * thread and is guarded by isLoading. A successful load sets isPrepared, which showAd and
 * registerEvent require. Closing the overlay resets to the first id and preloads the next ad, and
 * when every id fails, the inherited timer, if present, is started.
 */
package com.galrelio.adlib.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.galrelio.adlib.ads.size.SmartAdSize;
import com.galrelio.adlib.enuns.SmartAdBannerSize;
import com.galrelio.adlib.enuns.SmartAdBannerType;
import com.galrelio.adlib.model.SmartAdTagValue;
import com.galrelio.adlib.util.LogAd;
import com.galrelio.adlib.util.ScreenUtil;
import com.galrelio.adlib.view.FullScreen300x250View;

import java.util.ArrayList;
import java.util.List;

class FullScreen300x250SmartAd extends SmartAdFullScreenBanner{

	private Activity activity;
	private List<AdView> adViews;
	private SmartAdBannerType smartAdBannerType;
	private boolean isLoading;
	private boolean isPrepared = false;
	FullScreen300x250View fullScreen300x250View;


    public FullScreen300x250SmartAd(Activity activity, SmartAdBannerType smartAdBannerType) {
        super();
        this.activity = activity;
        this.smartAdBannerType = smartAdBannerType;

        // The check runs after the fields are assigned but before the activity is used.
        if(isNull(activity) || isNull(smartAdBannerType)){
            throw new IllegalStateException("Parameters cannot be null");
        }

        viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        // The overlay is attached to the first child of the content frame, not to the frame
        // itself.
        viewGroup = (ViewGroup) viewGroup.getChildAt(0);	// id = android.R.id.content -> viewGroup filho 0
        init();
    }

    @Override
    protected void createAdViews() {
        createFullScreen300x250View();

        // Old AdViews lose their listener before being destroyed, so a late callback cannot move
        // currentAdViewIndex on the new list, and a request they had in flight no longer counts.
        if(adViews != null){
            fullScreen300x250View.removeAllViews();
            isLoading = false;

            for(int l = 0; l < adViews.size(); l++){
                adViews.get(l).setAdListener(null);
                adViews.get(l).destroy();
            }
        }

        adViews = new ArrayList<AdView>();

        for(SmartAdTagValue smartAdTagValue : this.tag.getTagValueList()){

            // Tags whose network fails isTagValueValid get no AdView, so adViews can hold fewer
            // entries than the tag list.
            if(isTagValueValid(smartAdTagValue.getNetwork())){
                AdView adView = new AdView(activity);
                adView.setVisibility(View.GONE);
                adView.setBackgroundColor(0);

                adView.setLayoutParams(getParams());
                adView.setAdSize(SmartAdSize.get300x250());
                adView.setAdUnitId(smartAdTagValue.getValue());
                adView.setAdListener(this);
                // Math.random() is below 1, so the id falls between 0 and Integer.MAX_VALUE minus
                // 1 and is never negative.
                adView.setId((int) (Math.random() * Integer.MAX_VALUE));
                adViews.add(adView);
            }
        }

        // Loading restarts from the first valid tag each time the views are rebuilt.
        currentAdViewIndex = 0;
        loadAd();
    }

	private void createFullScreen300x250View() {
        // A rebuild replaces the overlay, with the old AdViews in it.
        if(fullScreen300x250View != null){
            viewGroup.removeView(fullScreen300x250View);
        }
        fullScreen300x250View = new FullScreen300x250View(activity);
        fullScreen300x250View.setClickListenerCloseButton(this.getOnClickCloseListener());
        viewGroup.addView(fullScreen300x250View);
    }
	
    @Override
    protected void loadAd() {

        // isLoading keeps a second request from starting while one is in flight; it is cleared by
        // onAdLoaded, onAdFailedToLoad and a rebuild.
        if(!isLoading && AdManager.INSTANCE.mustShowAd()){

            isLoading = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // currentAdViewIndex is read when the runnable runs on the UI thread, not when
                    // loadAd was called.
                    LogAd.info("Ad 300x250 " + smartAdBannerType.toString() + ", R" + currentAdViewIndex + ", admob id: " + adViews.get(currentAdViewIndex).getAdUnitId());
                    adViews.get(currentAdViewIndex).loadAd(getAdRequest());
                }
            });
        }
    }
	
	@Override
	public boolean registerEvent() {

        boolean isShowed = false;

        if(!isNull(showAdByCriteria)){
            isShowed = showAdByCriteria.tryToShowAd();
            changeValueOfInvisibleView();
        }

        // Without a loaded ad the method returns false even if the criteria said to show, and
        // starts a load instead.
        if(!isPrepared){
            loadAd();
            isShowed = false;
        }

        return isShowed;
	}

	@Override
	public void showAd() {
        activity.runOnUiThread(getRunnableShowAd());
	}
	
	@Override
	protected Runnable getRunnableShowAd(){

        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                // Checked again on the UI thread, so a VIP or remove-ads change made after showAd
                // still blocks the show.
                if(AdManager.INSTANCE.mustShowAd() && isPrepared){
                    fullScreen300x250View.show(activity, adViews.get(currentAdViewIndex));
                    fullScreen300x250View.bringToFront();

                    if(!isNull(showAdByCriteria)){
                        showAdByCriteria.clearEvents();
                    }

                    onAdOpened();
                }
            }
        };

        return runnable;
	}
	
	@Override
	public String getResolution() {
		return SmartAdBannerSize.SIZE_300_x_250.name();
	}

	private View.OnClickListener getOnClickCloseListener(){

        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                closeAd();
            }
        };
    }
	
	/**
	 * Aligns the ad to the parent's left edge, 10 dp in, and centers it vertically.
	 */
	private RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);

        ScreenUtil screenUtil = new ScreenUtil(activity);
        int marginLeft = screenUtil.convertDpiToPx(10);

        params.setMargins(marginLeft,0,0,0);

        return params;
    }
	
	@Override
	public void onPause() {

        // Nothing runs here, not even the super call, until createAdViews has built the list.
        if(adViews != null){

            for(AdView adView : adViews){
                adView.pause();
            }

            super.onPause();
        }
	}

	@Override
	public void onResume() {

		if(adViews != null){

			for(AdView adView : adViews){
				adView.resume();
			}

            super.onResume();
        }
	}

	@Override
	public void onDestroy() {

		if(adViews != null){

			for(AdView adView : adViews){
				adView.destroy();
			}

            super.onDestroy();
		}
	}
	
	@Override
	public String getTag() {
		// Returns the ad unit id of the view at the current waterfall position.
		return adViews.get(currentAdViewIndex).getAdUnitId();
	}
	
	@Override
	public void closeAd() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the overlay rather than removing it, so the same view is used for the next
                // show.
                fullScreen300x250View.setVisibility(View.GONE);
                onAdClosed();
            }
        });
	}
	
	@Override
	public void onAdClosed() {
        super.onAdClosed();
        // Clearing isPrepared and returning to index 0 makes the next loadAd start again from the
        // first id.
        isPrepared = false;
        currentAdViewIndex = 0;
        loadAd();
        showAdByCriteria.restartCriteria();
        changeValueOfInvisibleView();
    }
	
	@Override
	public void onAdFailedToLoad(int error) {
        super.onAdFailedToLoad(error);
        isLoading = false;
        isPrepared = false;

        LogAd.error("onAdFailedToLoad, error code: " + error);

        // With three AdViews, a failure at index 0 or 1 moves on to the next one. A failure at
        // index 2 resets to 0 and leaves retrying to the timer.
        if((currentAdViewIndex + 1) < adViews.size()){
            currentAdViewIndex++;
            loadAd();
        }else{
            currentAdViewIndex = 0;

            if(timer != null){
                timer.start();
            }
        }
	}
	
	@Override
	public void onAdLeftApplication() {
        super.onAdLeftApplication();
	}
	
	@Override
	public void onAdOpened() {
        super.onAdOpened();
	}
	
	@Override
	public void onAdLoaded() {
        super.onAdLoaded();
        // Marks the view at the current index as ready, and that view is the one the show runnable
        // displays.
        isPrepared = true;
        isLoading = false;
    }
}
