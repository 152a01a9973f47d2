package com.galrelio.adlib.ads;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.galrelio.adlib.R;
import com.galrelio.adlib.ads.criteria.ShowAdByCriteria;
import com.galrelio.adlib.ads.criteria.TimeInSeconds;
import com.galrelio.adlib.ads.criteria.TotalIterations;
import com.galrelio.adlib.dao.BannerDAO;
import com.galrelio.adlib.enuns.SmartAdBannerSize;
import com.galrelio.adlib.enuns.SmartAdBannerType;
import com.galrelio.adlib.enuns.SmartAdTagNetwork;
import com.galrelio.adlib.model.SmartAdBannerConfigurationData;
import com.galrelio.adlib.model.SmartAdTag;
import com.galrelio.adlib.model.SmartAdTagGroup;
import com.galrelio.adlib.model.test.BannerTestFullScreen;
import com.galrelio.adlib.view.InvisibleTextView;

import java.util.Calendar;
import java.util.List;

/**
 * Classe abstrata para exibir um banner de forma inteligente, com a opção de definir um criterio de exibição.
 * O criterio de exibição pode ser hora ou iteração, ou seja, o anuncio so sera exibido apos determinado tempo e ou numero de clicks.
 * <br></br> Caso exista mais de um valor para ser definido o tag do banner, sera feito o rodizio entre eles.
 * */
public abstract class SmartAdFullScreenBanner extends AdListener {
	/** The activity that createBanner is building a banner for; let go once it is built. */
	private static Activity activity;

	/** The activity this banner was created for. */
	private final Activity bannerActivity = activity;

	/** The show ad by criteria. */
	protected ShowAdByCriteria showAdByCriteria;

	/** The index administer the tag's rule. */
	protected int currentAdViewIndex;

	/** The type. */
	private static SmartAdBannerType smartAdBannerType;

	/** The type this banner was created with, which later createBanner calls leave alone. */
	private final SmartAdBannerType bannerType = smartAdBannerType;

	/** The viewGroup. */
	protected ViewGroup viewGroup;

	/**
	 * Retries loadAd once, after timeToReloadAdFailedInMiliseconds; onTick does nothing.
	 */
	protected CountDownTimer timer;

	private static SmartAdBannerSize size;

	protected BannerDAO dao;

	protected InvisibleTextView invisibleTextView;

	SmartAdTag tag;

	protected Long lastImpression;
	
	/**
	 * 15000 ms is 15 s. It is read only when init builds the timer, so changing it later has no
	 * effect on that timer.
	 */
	protected int timeToReloadAdFailedInMiliseconds = 15000;
	
	private Runnable callBackOnAdClosed;
	
	private Runnable callBackOnFailedToLoad;
	
	private Runnable callBackOnAdLeftApplication;
	
	private Runnable callBackOnAdOpened;
	
	private Runnable callBackOnAdLoaded;
	

	boolean isLoaded = false;



	/**
	 * Create a new instance of the class.
	 *
	 * @param activity the activity
	 * @param smartAdBannerType the type
	 * @return the full screen banner
	 */
	public static SmartAdFullScreenBanner createBanner(Activity activity, SmartAdBannerType smartAdBannerType) {
		// Ao instanciar um Banner FullScreen, uma das faces deve ser um Interestitial, e a nova será 300x250
		SmartAdFullScreenBanner.activity = activity;
		// These fields are static, so each call replaces the activity and type that getBannerSize
		// and the instance built here take.
		SmartAdFullScreenBanner.smartAdBannerType = smartAdBannerType;

		size = getBannerSize();
		// A null size, or any size other than 300x250, gives an interstitial.
		SmartAdFullScreenBanner banner = !isNull(size) && (size.equals(SmartAdBannerSize.SIZE_300_x_250)) ? new FullScreen300x250SmartAd(activity, smartAdBannerType) : new InterestitialSmartAd(activity, smartAdBannerType);
		SmartAdFullScreenBanner.activity = null;
		return banner;

	}
	
	/**
	 * Close ad.
	 */
	public void closeAd() {
	}


	protected abstract void createAdViews();

	/**
	 * Register a event to AdBannerFullScreen 
	 * In case it can view the ad
	 * 
	 * @return boolean ad exposed
	 * */
	public abstract boolean registerEvent();

	/**
	 * Shows the ad.
	 */
	public abstract void showAd();


	public abstract String getResolution();


	public String getTagNetwork() {

		// Null when init found no tag matching the size.
		return tag != null ? tag.getTagValueList().get(currentAdViewIndex).getNetwork() : null;
	}

	public abstract String getTag();
	
	
	
	
	/**
	 * Criado para determinar qual o size do banner (300x250 ou inter), para saber qual sera o type de instancia
	 * @return the banner size, or null
	 */
	private static SmartAdBannerSize getBannerSize() {
		// Only the first tag of the first group decides the size. Null comes back when the
		// configuration, the group list or the tag list is null.
		BannerDAO dao = new BannerDAO(activity);
		SmartAdBannerConfigurationData smartAdBanner = dao.getBannerByBannerType(smartAdBannerType);
		SmartAdBannerSize size = null;
		if (!isNull(smartAdBanner)) {
			List<SmartAdTagGroup> smartAdTagGroups = smartAdBanner.getTagsGroup();
			if (!isNull(smartAdTagGroups)) {
				SmartAdTagGroup smartAdTagGroup = smartAdTagGroups.get(0);
				if (!isNull(smartAdTagGroup.getTags())) {
					SmartAdTag smartAdTag = smartAdTagGroup.getTags().get(0);
					if (!isNull(smartAdTag)) {
						size = smartAdTag.getSmartAdBannerSize();
					}
				}
			}
		}
		return size;

	}
	
	protected abstract Runnable getRunnableShowAd();
	
	protected abstract void loadAd();
	
	

	/**
	 * Inits the banner
	 */
	protected void init() {
		dao = new BannerDAO(bannerActivity);
		SmartAdBannerConfigurationData smartAdBanner = dao.getBannerByBannerType(smartAdBannerType);

		// The invisible test view exists only when the subclass found a root layout.
		if (viewGroup != null) {
			invisibleTextView = new InvisibleTextView(bannerActivity);
			addTestViewOnScreen();
		}

		if (!isNull(smartAdBanner)) {
			List<SmartAdTagGroup> smartAdTagGroups = smartAdBanner.getTagsGroup();
			if (!isNull(smartAdTagGroups)) {
				SmartAdTagGroup smartAdTagGroup = smartAdTagGroups.get(0);
				if (!isNull(smartAdTagGroup.getTags())) {
					SmartAdTag smartAdTag = null;

					for (SmartAdTag smartAdTagTemp : smartAdTagGroup.getTags()) {
						// Picks the first tag whose size equals the size chosen in createBanner.
						// With no match, the tag, criteria, ad views and timer are all left unset.
						if (smartAdTagTemp.getSmartAdBannerSize().equals(size)) {
							smartAdTag = smartAdTagTemp;
							break;
						}
					}
					if (!isNull(smartAdTag)) {

						tag = smartAdTag;

						// The criteria receive the show runnable, so they can trigger a display
						// themselves.
						showAdByCriteria = ShowAdByCriteria.getInstance(bannerActivity, tag.getCriteriaType(), tag.getCriteriaValue(), tag.getDisplayProbability(), getRunnableShowAd());
						changeValueOfInvisibleView();
						// This starts the first load before the timer exists; the failure handler
						// checks timer for null.
						createAdViews();
						timer = new CountDownTimer(timeToReloadAdFailedInMiliseconds, timeToReloadAdFailedInMiliseconds) {

							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								loadAd();
							}
						};

					}
				}
			}
		}
	}

	protected AdRequest getAdRequest() {
		// Requests from the listed test devices and the emulator receive test ads.
		return new AdRequest.Builder().addTestDevice("AE302A613522CBFF729F07F71375152D").addTestDevice("FE770609A987810DD793F6EFE16C6AB5").addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

	}

	/**
	 * Writes a diagnostic snapshot into the invisible view on the UI thread. Each call stores the
	 * current time as the impression and moves the previous one to lastImpression.
	 */
	protected void changeValueOfInvisibleView() {
		bannerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (invisibleTextView != null) {

					BannerTestFullScreen bannerTestFullScreen = new BannerTestFullScreen();
					Long currentImpression = Calendar.getInstance().getTimeInMillis();
					bannerTestFullScreen.setCurrentImpression(currentImpression);
					bannerTestFullScreen.setLastImpression(lastImpression);
					// The rule is 1-based: index 0 is reported as rule 1.
					bannerTestFullScreen.setRule(currentAdViewIndex + 1);
					bannerTestFullScreen.setProbability(tag.getDisplayProbability());
					if (!isNull(showAdByCriteria)) {
						if (showAdByCriteria instanceof TimeInSeconds) {
							// For time criteria the criteria value is a number of seconds; for
							// iteration criteria it is the maximum count.
							bannerTestFullScreen.setSecondsToUpdate((long) tag.getCriteriaValue());

						} else if (showAdByCriteria instanceof TotalIterations) {
							bannerTestFullScreen.setMaxInteractions(tag.getCriteriaValue());
							bannerTestFullScreen.setCurrentInteraction(((TotalIterations) showAdByCriteria).getNumberOfIterations());
						}
					}
					
					bannerTestFullScreen.setIsFullScreen(true);
					lastImpression = currentImpression;
					invisibleTextView.setObjectInPixel(bannerType, bannerTestFullScreen);

				}
			}

		});

	}

	protected void addTestViewOnScreen() {

		if (invisibleTextView != null) {
			// A 1x1 pixel view pinned bottom-left takes no visible space; the fixed id lets it be
			// looked up.
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(1, 1);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			invisibleTextView.setLayoutParams(relativeParams);
			invisibleTextView.setId(R.id.view_test_banner_full_interestitial);
			invisibleTextView.setText("");
			viewGroup.addView(invisibleTextView);

		}
	}




	/**
	 * Checks if is tag value is valid.
	 *
	 * @param value the value
	 * @return true, if is tag value valid
	 */
	protected boolean isTagValueValid(String value) {
		// A null value never matches, so it returns false.
		for (SmartAdTagNetwork smartAdTagNetwork : SmartAdTagNetwork.values()) {
			String s = smartAdTagNetwork.getValue();
			if (s.equals(value)) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Checks if is null.
	 *
	 * @param object the object
	 * @return true, if is null
	 */
	protected static boolean isNull(Object object) {
		return object == null;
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

	/**
	 * The base listener methods only forward to the optional callbacks; subclasses call super
	 * first.
	 */
	@Override
	public void onAdClosed() {
		if(!isNull(callBackOnAdClosed)) {
			callBackOnAdClosed.run();
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		if(!isNull(callBackOnFailedToLoad)) {
			callBackOnFailedToLoad.run();
		}
	}

	@Override
	public void onAdLeftApplication() {
		if(!isNull(callBackOnAdLeftApplication)) {
			callBackOnAdLeftApplication.run();
		}
	}

	@Override
	public void onAdOpened() {
		if(!isNull(callBackOnAdOpened)) {
			callBackOnAdOpened.run();
		}
	}

	@Override
	public void onAdLoaded() {
		if(!isNull(callBackOnAdLoaded)) {
			callBackOnAdLoaded.run();
		}
	}

	/**
	 * Stops the criteria and cancels any pending retry. onResume restarts only the criteria, not
	 * the timer.
	 */
	public void onPause() {
		if (!isNull(showAdByCriteria)) {
			showAdByCriteria.onDestroy();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	public void onResume() {
		if (!isNull(showAdByCriteria)) {
			showAdByCriteria.restartCriteria();
		}
	}

	public void onDestroy() {
		if (!isNull(showAdByCriteria)) {
			showAdByCriteria.onDestroy();
		}

		if (timer != null) {
			timer.cancel();
		}
	}

}
