/*
 * Runs a rotating standard-size AdMob banner. On construction it reads the STANDARD banner
 * configuration from BannerDAO, picks a tag group for the requested tag type, and adds one hidden
 * AdView to the container for each recognised ad unit in that group's first tag. Only one AdView,
 * chosen by currentAdViewIndex, is loaded and shown at a time: a no-fill failure moves on to the
 * next unit, and a CountDownTimer of criteriaValue seconds starts the next load. This object is
 * the AdListener of every AdView, so load results drive visibility, the timer and the 1x1
 * InvisibleTextView that records impression timing. The host must forward onPause, onResume and
 * onDestroy, and view work is posted through runOnUiThread.
 */
package com.galrelio.adlib.ads;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galrelio.adlib.R;
import com.galrelio.adlib.ads.size.SmartAdSize;
import com.galrelio.adlib.dao.BannerDAO;
import com.galrelio.adlib.enuns.SmartAdBannerType;
import com.galrelio.adlib.enuns.SmartAdTagNetwork;
import com.galrelio.adlib.enuns.SmartAdTagType;
import com.galrelio.adlib.model.SmartAdBannerConfigurationData;
import com.galrelio.adlib.model.SmartAdTag;
import com.galrelio.adlib.model.SmartAdTagGroup;
import com.galrelio.adlib.model.SmartAdTagValue;
import com.galrelio.adlib.model.test.BannerTestStandard;
import com.galrelio.adlib.util.LogAd;
import com.galrelio.adlib.view.InvisibleTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SmartAdStandardBanner extends AdListener {

	/**
	 * Optional hooks run from the matching AdListener events; a null hook is skipped.
	 */
	private Runnable callBackOnAdLoaded;
	private Runnable callBackOnAdLeftApplication;
	private Runnable callBackOnAdOpened;
	private Runnable callBackOnAdClosed;
	private Runnable callBackOnFailedToLoad;

    /**
     * Layout for the ad views; null until setParams is called, in which case getParams falls back
     * to bottom-centred defaults.
     */
    RelativeLayout.LayoutParams params;
	AdSize size;
	private Activity activity;
	/**
	 * First tag of the chosen group; its criteria value sets the reload period and its values
	 * supply the ad unit ids.
	 */
	SmartAdTag tag;
	private ViewGroup viewGroup;
	/**
	 * One AdView per accepted ad unit, in tag order; null when no configuration or tag group
	 * matched.
	 */
	private List<AdView> adViews;
	private SmartAdTagType smartAdTagType;
    /**
     * Single reload countdown shared by every ad unit, created without starting in
     * reloadAdRequest.
     */
    CountDownTimer adReloadTimer;
    /**
     * True while the countdown runs, so that startTimer does not restart it.
     */
    private boolean isStartedTimer;
    /**
     * Index into adViews of the unit currently being loaded and shown.
     */
    private int currentAdViewIndex;
    InvisibleTextView view; // 1x1 test view that carries the impression data of the banner

    BannerDAO dao;
    /**
     * Reload period in seconds.
     */
    int criteriaValue;
    /**
     * Time in milliseconds of the previous successful load, null before the first one.
     */
    Long lastImpression;
    /**
     * True from a load request until the listener reports loaded or failed.
     */
    boolean isLoading = false;
    /** Set by hide and cleared by showAd, so an ad that loads while hidden stays hidden. */
    private boolean isHidden = false;

	/**
	 * Uses the first child of the activity's content view as the container, so the ad views go
	 * into the layout's root view.
	 */
	private SmartAdStandardBanner(Activity activity, SmartAdTagType smartAdTagType){

		this.activity = activity;
		this.smartAdTagType = smartAdTagType;
        this.viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        viewGroup = (ViewGroup) viewGroup.getChildAt(0);

		if(isNull(activity) || isNull(smartAdTagType)){
			throw new IllegalStateException("Parameters cannot be null");
		}

        init();

	}

	/**
	 * Puts the ad views and the test view into the given container instead of the layout root.
	 */
	private SmartAdStandardBanner(Activity activity, SmartAdTagType smartAdTagType, ViewGroup viewGroup){

		this.activity = activity;
		this.smartAdTagType = smartAdTagType;
		this.viewGroup = viewGroup;

		if(isNull(activity) || isNull(smartAdTagType) || isNull(viewGroup)){
			throw new IllegalStateException("Parameters cannot be null");
		}

        init();
	}

	/**
	 * Each call builds a separate banner that adds its own views to the container.
	 */
	public static SmartAdStandardBanner getInstance(Activity activity, SmartAdTagType smartAdTagType){

		SmartAdStandardBanner instance = new SmartAdStandardBanner(activity, smartAdTagType);

		return instance;
	}

	public static SmartAdStandardBanner getInstance(Activity activity, SmartAdTagType smartAdTagType, ViewGroup viewGroup){

		SmartAdStandardBanner instance = new SmartAdStandardBanner(activity, smartAdTagType, viewGroup);

		return instance;
	}

    /**
     * If there is no STANDARD configuration or no group list, it returns before the test view is
     * added and leaves adViews null, so the lifecycle methods then do nothing.
     */
    private void init() {
        dao = new BannerDAO(activity);
        view = new InvisibleTextView(activity);
        size = SmartAdSize.getAdSize(activity);

        SmartAdBannerConfigurationData data = dao.getBannerByBannerType(SmartAdBannerType.STANDARD);

        if(isNull(data)){
            return;
        }

        List<SmartAdTagGroup> groups = data.getTagsGroup();

        if(isNull(groups)){
            return;
        }

        SmartAdTagGroup group = null;

        // Takes the first group in list order that is either untyped (null or NONE) or matches the
        // requested type, so an untyped group placed before a matching one wins.
        for(SmartAdTagGroup g : groups){
            if(g.getGroupName() == null || g.getGroupName().equals(SmartAdTagType.NONE)){
                group = g;
                break;
            }

            if(g.getGroupName().equals(smartAdTagType)){
                group = g;
                break;
            }
        }

        // Only the first tag of the chosen group is used; a group without tags creates no ad
        // views.
        if(group != null && group.getTags() != null && group.getTags().size() > 0){
            tag = group.getTags().get(0);
            createAdViews(tag);
        }

        addTestViewOnScreen();
    }

	/**
	 * Any earlier ad views are detached from this listener and destroyed before the list is
	 * rebuilt.
	 */
	private void createAdViews(SmartAdTag tag){

        criteriaValue = tag.getCriteriaValue();

		if(adViews != null){
            for(int i = 0; i < adViews.size(); i++){
                adViews.get(i).setAdListener(null);
                adViews.get(i).destroy();
            }
		}

        List<SmartAdTagValue> tags = tag.getTagValueList();
		adViews = new ArrayList<AdView>();
		size = SmartAdSize.getAdSize(activity);

        for(SmartAdTagValue value: tags){

            // Values whose network is not a known SmartAdTagNetwork are skipped, so adViews can be
            // shorter than the tag value list.
            if(!isTagValueValid(value.getNetwork())) {
                continue;
            }

            AdView adView = new AdView(activity);
            adView.setLayoutParams(getParams());
            adView.setAdListener(this);
            // Views start hidden; showAd later reveals only the current one.
            adView.setVisibility(View.GONE);
            adView.setId((int) (Math.random()*Integer.MAX_VALUE));
            adView.setAdSize(getSize());
            adView.setAdUnitId(value.getValue());
            adViews.add(adView);

            viewGroup.addView(adView);
        }

        // Rotation restarts at the first unit, and the timer is built before loadAd because loadAd
        // starts it.
        currentAdViewIndex = 0;

        reloadAdRequest();
        loadAd();
	}

    private void loadAd(){

        // isLoading stops a second request while one is pending, and nothing is requested when
        // AdManager says ads must not be shown.
        if (!isLoading && AdManager.INSTANCE.mustShowAd()){
            isLoading = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(adViews != null && !adViews.isEmpty()) {
                        LogAd.info("Standard banner, R" + currentAdViewIndex+", admob id: "+adViews.get(currentAdViewIndex).getAdUnitId());
                        adViews.get(currentAdViewIndex).loadAd(getAdRequest());
                        // This call does nothing if the countdown is already running, as in a
                        // no-fill retry.
                        startTimer();
                    }
                }
            });
        }
    }

	public String getResolution(){
		return SmartAdBannerType.STANDARD.name();
	}

	/**
	 * Reads the network of the tag value at currentAdViewIndex, or returns null when no tag was
	 * configured.
	 */
	public String getTagNetwork(){

		if(tag != null) {

            return tag.getTagValueList().get(currentAdViewIndex).getNetwork();
        }else {

            return null;
        }
	}

	public void showAd(){
	    isHidden = false;
	    activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The timer is started even when the ad is not shown, so the reload cycle keeps
                // running. Only the current ad unit's view is shown.
                if(adViews != null && !adViews.isEmpty() && AdManager.INSTANCE.mustShowAd()) {
                    // All views are hidden before the current one is made visible, because the
                    // index may have moved to another unit since the last show.
                    for(AdView view : adViews){
                        view.setVisibility(View.GONE);
                    }
                    adViews.get(currentAdViewIndex).setVisibility(View.VISIBLE);
                }

                startTimer();
            }
        });
	}

	/**
	 * Also stops the reload timer, so no new load starts while hidden; a load already in progress
	 * can finish and stays hidden because of isHidden.
	 */
	public void hide(){
        isHidden = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(adViews != null) {
                    for(AdView view :adViews){
                        view.setVisibility(View.GONE);
                    }
                }

                cancelTimer();
            }
        });
	}

    /**
     * Builds a new request for each load and registers the listed test devices and the emulator,
     * so those devices receive test ads.
     */
    private AdRequest getAdRequest(){
        return new AdRequest.Builder()
                .addTestDevice("AE6DD96FB6DA932C2347C917FBB4B6A1")
                .addTestDevice("FED1784765F7CB466C434A353845724C")
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
    }

    private void reloadAdRequest(){

        // Creates the reload timer; for example, a criteria value of 60 gives 60000 ms with a tick
        // every 15000 ms.
        long time = criteriaValue*1000;

        adReloadTimer = new CountDownTimer(time, time / 4) {

            public void onTick(long millisUntilFinished) {
                LogAd.info("Timer until reload standard banner: " + millisUntilFinished/1000 + "s");
                // Setting the flag again on each tick keeps startTimer from restarting a countdown
                // that is running.
                isStartedTimer = true;
            }

            public void onFinish() {
                LogAd.info("Reload standard banner");
                // The flag is cleared before loadAd, so the startTimer reached through loadAd can
                // begin the next cycle.
                isStartedTimer = false;
                loadAd();
            }

        };
    }

    private void startTimer(){

        // Calling start on a running CountDownTimer would reset it, so repeated calls from showAd,
        // loadAd and onResume keep a single running cycle.
        if(adReloadTimer != null && !isStartedTimer) {
            isStartedTimer = true;
            adReloadTimer.start();
        }
    }

    private void cancelTimer(){
        if(adReloadTimer != null){
            adReloadTimer.cancel();
        }

        // The flag is cleared even when there is no timer, so a later startTimer can start one.
        isStartedTimer = false;
    }

    /**
     * Accepts a network string only when it exactly matches the value of some SmartAdTagNetwork
     * constant.
     */
    private boolean isTagValueValid(String value){
        boolean valid = false;

        for(int x=0; x<SmartAdTagNetwork.values().length; x++){
            String validaNetwork = SmartAdTagNetwork.values()[x].getValue();

            if(validaNetwork.equals(value)){
                valid = true;
                break;
            }
        }

        return valid;
    }

	private boolean isNull(Object object){

		if(object == null){
			return true;
		}

		return false;
	}

	/**
	 * Default placement: wrapped size, aligned to the bottom of a RelativeLayout parent and
	 * centred horizontally; each call builds a new object.
	 */
	private RelativeLayout.LayoutParams putAdOnBottowOfScreen(){

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			      ViewGroup.LayoutParams.WRAP_CONTENT,
			      ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        return params;
	}

    private RelativeLayout.LayoutParams getParams(){

        // Returns the params given to setParams, or otherwise a fresh default.
        return isNull(params) ? putAdOnBottowOfScreen() : params;
    }

    /**
     * Applies the params to views that already exist and keeps them for views created later; one
     * params object is shared by all of them.
     */
    public void setParams(RelativeLayout.LayoutParams params){

        if(adViews != null && adViews.size() > 0) {
            for(AdView view : adViews)
                view.setLayoutParams(params);
        }

        this.params = params;
    }

    private void changeValueOfInvisibleView(){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Records one impression: the current time, the previous impression time (null on
                // the first load), the 1-based rule number of the current unit and the reload
                // period; index 0 with a period of 60 gives rule 1 and 60 seconds.
                BannerTestStandard obj = new BannerTestStandard();
                Long current = Calendar.getInstance().getTimeInMillis();

                obj.setCurrentImpression(current);
                obj.setLastImpression(lastImpression);
                obj.setRule(SmartAdStandardBanner.this.currentAdViewIndex + 1);
                obj.setSecondsToUpdate( (long) criteriaValue);

                // Updated after being copied into the object, so the next impression reports this
                // one as the last.
                lastImpression = current;

                view.setObjectInPixel(obj);
            }
        });
    }

    private void addTestViewOnScreen(){

        // A 1x1 pixel at the bottom left with a fixed resource id, unlike the random ids given to
        // the ad views.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        view.setLayoutParams(params);
        view.setId(R.id.view_test_banner_standard);
        view.setText("");

        viewGroup.addView(view);
    }

	/**
	 * Ad unit id of the current view, or null before any ad views exist.
	 */
	public String getTag(){

		if(adViews != null && adViews.size() > 0){
			return adViews.get(currentAdViewIndex).getAdUnitId();
		}

		return null;
	}

	/**
	 * Pauses every ad view and stops the countdown; onResume reverses both.
	 */
	public void onPause(){

		if (!isNull(adViews)) {
			for(AdView ad : adViews)
				ad.pause();
            cancelTimer();
		}
	}

	public void onResume(){

		if(!isNull(adViews)){
			for(AdView ad : adViews)
				ad.resume();
            startTimer();
        }
	}

	/**
	 * Destroys every ad view and stops the countdown, but keeps the adViews list.
	 */
	public void onDestroy(){

		if(!isNull(adViews)){
			for(AdView ad : adViews)
				ad.destroy();

            cancelTimer();
        }
	}

	public AdSize getSize(){
		return size;
	}

	public void setCallBackOnAdClosed(Runnable callBackOnAdClosed) {
		this.callBackOnAdClosed = callBackOnAdClosed;

	}

	public void setCallBackOnFailedToLoad(Runnable callBackOnFailedToLoad) {
		this.callBackOnFailedToLoad = callBackOnFailedToLoad;
	}

	public void setCallBackOnAdLeftApplication(Runnable callBackOnAdLeftApplication) {
		this.callBackOnAdLeftApplication = callBackOnAdLeftApplication;
	}

	public void setCallBackOnAdOpened(Runnable callBackOnAdOpened) {
		this.callBackOnAdOpened = callBackOnAdOpened;
	}

	public void setCallBackOnAdLoaded(Runnable callBackOnAdLoaded) {
		this.callBackOnAdLoaded = callBackOnAdLoaded;
	}

	@Override
	public void onAdClosed() {

		if(!isNull(callBackOnAdClosed)){
			callBackOnAdClosed.run();
		}
	}

	/**
	 * On no fill the next unit is tried at once, and after the last unit the index goes back to 0
	 * and waits for the timer. With three units, failures on 0 and 1 load 1 and then 2, and a
	 * failure on 2 resets to 0. For other errors the same unit is retried on the next timer cycle.
	 */
	@Override
	public void onAdFailedToLoad(int errorCode) {
        LogAd.error("onAdFailedToLoad standard banner, error code: "+errorCode);
        // Cleared first so that the loadAd call for the next unit is not blocked.
        isLoading = false;

        if(AdRequest.ERROR_CODE_NO_FILL == errorCode) {
            if((currentAdViewIndex + 1) < adViews.size()){
                currentAdViewIndex++;
                loadAd();
            }else{
                currentAdViewIndex = 0;
                startTimer();
            }
        }else{
            startTimer();
        }

		if(!isNull(callBackOnFailedToLoad)){
			callBackOnFailedToLoad.run();
		}
	}

	@Override
	public void onAdLeftApplication() {

		if(!isNull(callBackOnAdLeftApplication)){
			callBackOnAdLeftApplication.run();
		}
	}

	@Override
	public void onAdOpened() {

		if(!isNull(callBackOnAdOpened)){
			callBackOnAdOpened.run();
		}
	}

	/**
	 * Clearing isLoading lets the next timer cycle request again; the ad is shown only if hide has
	 * not been called since the last showAd.
	 */
	@Override
	public void onAdLoaded() {
        changeValueOfInvisibleView();
	    isLoading = false;

		if(!isHidden){
			showAd();
		}

		if(!isNull(callBackOnAdLoaded)){
			callBackOnAdLoaded.run();
		}
	}

}
