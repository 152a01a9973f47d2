/*
 * Shows AdMob interstitials for one banner type, using an ordered list of ad units built from the
 * stored tag. The constructor finds the content root, then the base init builds the display
 * criteria and calls createAdViews, which preloads the first unit. registerEvent feeds the
 * criteria, whose show runnable displays the current unit once it has loaded. A failed load moves
 * on to the next unit, and after the last one the base timer retries from the first.
 */
package com.galrelio.adlib.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;
import com.galrelio.adlib.enuns.SmartAdBannerSize;
import com.galrelio.adlib.enuns.SmartAdBannerType;
import com.galrelio.adlib.model.SmartAdTagValue;
import com.galrelio.adlib.util.LogAd;

import java.util.ArrayList;
import java.util.List;

class InterestitialSmartAd extends SmartAdFullScreenBanner {
	private List<InterstitialAd> adViews;
	/** The type. */
	private SmartAdBannerType smartAdBannerType;
	/** The activity. */
	private Activity activity;
	boolean isStarted;
	private boolean isLoading;
	boolean isLoaded = false;

	public InterestitialSmartAd(Activity activity, SmartAdBannerType smartAdBannerType) {
		this.activity = activity;
		this.smartAdBannerType = smartAdBannerType;

		if (isNull(activity) || isNull(smartAdBannerType)) {
			throw new IllegalStateException("Parameters cannot be null");
		}
		// The view group must be set before init, because init adds its 1x1 test view only when
		// viewGroup is non-null. The first child of the content frame is the activity's own layout
		// root.
		viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
		if (viewGroup != null) {
			viewGroup = (ViewGroup) viewGroup.getChildAt(0);
		}

		init();

	}

	/* (non-Javadoc)
	 * @see com.galrelio.adlib.ads.SmartAdFullScreenBanner#createAdViews()
	 */
	@Override
	protected void createAdViews() {
		if (adViews != null) {
			adViews.clear();
		}

		if (!isNull(tag)) {
			adViews = new ArrayList<InterstitialAd>();
			// A unit is built only for values whose network matches a SmartAdTagNetwork value. The
			// list order sets the fallback order that onAdFailedToLoad follows.
			for (SmartAdTagValue smartAdTagValue : tag.getTagValueList()) {

				if (isTagValueValid(smartAdTagValue.getNetwork())) {

					InterstitialAd adView = new InterstitialAd(activity);
					adView.setAdListener(this);
					adView.setAdUnitId(smartAdTagValue.getValue());
					adViews.add(adView);
				}
			}
			currentAdViewIndex = 0;
			loadAd();
		}
	}

	/* (non-Javadoc)
	 * @see com.galrelio.adlib.ads.SmartAdFullScreenBanner#registerEvent()
	 */
	@Override
	public boolean registerEvent() {
		boolean isShowed=false;
		if (!isNull(showAdByCriteria)) {
			isShowed = showAdByCriteria.tryToShowAd();
			 isStarted =true;
			changeValueOfInvisibleView();
		}
		// While no ad is loaded, the call reports false even if the criteria fired, and starts a
		// load so that a later event can show an ad.
		if(!isLoaded){
			isShowed=false;
			loadAd();
		}
		return isShowed;
	}

	/* (non-Javadoc)
	 * @see com.galrelio.adlib.ads.SmartAdFullScreenBanner#showAd()
	 */
	@Override
	public void showAd() {
		activity.runOnUiThread(getRunnableShowAd());
	}



	/* (non-Javadoc)
	 * @see com.galrelio.adlib.ads.SmartAdFullScreenBanner#getRunnableShowAd()
	 */
	@Override
	protected Runnable getRunnableShowAd() {
		return new Runnable() {
			@Override
			public void run() {
				if (AdManager.INSTANCE.mustShowAd()) {
					if (!isNull(adViews)) {
						// If the current unit has not finished loading, a load is requested
						// instead of a show, and the criteria events are not cleared.
						if (adViews.get(currentAdViewIndex).isLoaded()) {
							adViews.get(currentAdViewIndex).show();
							if (!isNull(showAdByCriteria)) {
								showAdByCriteria.clearEvents();
							}
						}else{
							loadAd();
						}

					}
				}

			}
		};
	}

	/* (non-Javadoc)
	 * @see com.galrelio.adlib.ads.SmartAdFullScreenBanner#loadAd()
	 */
	@Override
	protected void loadAd() {
		// When mustShowAd is false, or there are no ad units, nothing is requested and isLoading
		// stays false.
		if(!isLoading){
			if (AdManager.INSTANCE.mustShowAd() && adViews != null) {
				// Only onAdLoaded or onAdFailedToLoad clear this flag, so repeated calls during a
				// pending request send nothing.
				isLoading = true;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (adViews != null) {
							LogAd.info("Interestitial " + smartAdBannerType.toString() + ", R" + currentAdViewIndex + ", admob id: " + adViews.get(currentAdViewIndex).getAdUnitId());
							adViews.get(currentAdViewIndex).loadAd(getAdRequest());
						}
					}
				});
			}
		}
		
	}

	@Override
	public String getResolution() {
		return SmartAdBannerSize.INTERSTITIAL.name();
	}

	/* (non-Javadoc)
	 * @see com.galrelio.adlib.ads.SmartAdFullScreenBanner#onResume()
	 */
	@Override
	public void onResume() {
		if(!isNull(showAdByCriteria) && isStarted)
			showAdByCriteria.restartCriteria();
	}

	@Override
	public String getTag() {
		return adViews.get(currentAdViewIndex).getAdUnitId();
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.ads.AdListener#onAdClosed()
	 */
	@Override
	public void onAdClosed() {
		super.onAdClosed();
		// Going back to the first unit after each close preloads the interstitial for the next
		// display.
		currentAdViewIndex = 0;
		loadAd();
		showAdByCriteria.restartCriteria();
		changeValueOfInvisibleView();
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.ads.AdListener#onAdFailedToLoad(int)
	 */
	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		isLoaded= false;
		isLoading = false;
		LogAd.error("onAdFailedToLoad, error code: " + errorCode);
		if (adViews != null) {
			// With three units, failures at index 0 and 1 move on to 1 and 2. A failure at 2
			// resets the index to 0 and starts the timer (15000 ms by default), whose finish calls
			// loadAd.
			if (currentAdViewIndex + 1 < adViews.size()) {
				currentAdViewIndex++;
				loadAd();
			} else {

				currentAdViewIndex = 0;
				if (timer != null) {
					timer.start();
				}

			}
		}
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.ads.AdListener#onAdLeftApplication()
	 */
	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.ads.AdListener#onAdOpened()
	 */
	@Override
	public void onAdOpened() {
		super.onAdOpened();
		// Clearing the flag here makes registerEvent request a new load until a later load
		// completes.
		isLoaded = false;
		changeValueOfInvisibleView();
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.ads.AdListener#onAdLoaded()
	 */
	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		isLoaded= true;
		isLoading = false;
	}
	
	

}
