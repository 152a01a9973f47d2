/*
 * Single entry point that stores the default banners, prepares AdManager and, when a connection is
 * available, fetches a configuration. The service URL is built from the app name, the country and
 * the installed version. The fetched configuration comes back through OnReceiveConfiguration and
 * is saved with ConfigurationDAO.
 */
package com.galrelio.adlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galrelio.adlib.ads.AdManager;
import com.galrelio.adlib.dao.BannerDAO;
import com.galrelio.adlib.dao.ConfigurationDAO;
import com.galrelio.adlib.model.IDefaultSmartAdBanners;
import com.galrelio.adlib.model.SmartAdConfigurationData;
import com.galrelio.adlib.task.AdReceiveDataTask;
import com.galrelio.adlib.task.IReceiveConfiguration;
import com.galrelio.adlib.util.AdServiceUrl;
import com.galrelio.adlib.util.InternetState;
import com.galrelio.adlib.util.LogAd;

public enum SmartAdsServiceManager implements IReceiveConfiguration{
	INSTANCE;

	private Context context;

	public void update(Context applicationContext, String applicationName, String country, IDefaultSmartAdBanners iDefaultSmartAdBanners){

		// Must be set first, because saveDefaultTags, getAppVersion and the connectivity check all
		// read this field.
		this.context = applicationContext;
		this.saveDefaultTags(iDefaultSmartAdBanners);

		String url = new AdServiceUrl(applicationName, country, getAppVersion()).getProdutionUrl();
		LogAd.info(url);

		initializeAdManager(applicationContext);
		executeUpdate(url);
	}

	/**
	 * Same as the other update, except that isRelease picks the production URL when true and the
	 * debug URL when false.
	 */
	public void update(Context applicationContext, String applicationName, String country, IDefaultSmartAdBanners iDefaultSmartAdBanners, boolean isRelease){

		this.context = applicationContext;
		this.saveDefaultTags(iDefaultSmartAdBanners);

		String url = "";
		if(isRelease){
			url = new AdServiceUrl(applicationName, country, getAppVersion()).getProdutionUrl();
		}else{
			url = new AdServiceUrl(applicationName, country, getAppVersion()).getDebugUrl();
		}

		initializeAdManager(applicationContext);
		LogAd.info(url);

		executeUpdate(url);
	}

	private void initializeAdManager(Context context){
		AdManager.INSTANCE.init(context);
	}

	private void executeUpdate(String url){
		// When offline nothing is requested, and only the default banners saved earlier are
		// stored.
		if(InternetState.isConnectingToInternet(this.context)){
			new AdReceiveDataTask(this).execute(url);
		}
	}

	private void saveDefaultTags(IDefaultSmartAdBanners defaultSmartBanners){
		BannerDAO dao = new BannerDAO(this.context);
		dao.save(defaultSmartBanners.getBanners());
	}

	@Override
	public void OnReceiveConfiguration(SmartAdConfigurationData data) {
		ConfigurationDAO dao = new ConfigurationDAO(this.context);
		dao.save(data);
	}	

	private String getAppVersion(){
		// Fallback returned when the package lookup throws NameNotFoundException.
		String version = "1.0.0";

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		return version;
	}
}
