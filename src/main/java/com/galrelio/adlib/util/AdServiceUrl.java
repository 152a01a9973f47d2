package com.galrelio.adlib.util;

import android.net.Uri;

/**
 * Classe utilitária para geração das urls para o serviço
 * 
 */
public class AdServiceUrl {

	/* Construtores URL */
	private static final String PREFIX = "https://";
	private static final String URLSERVER = "/site/mobile/configuration/v2";

	/* Parâmetros */
	private static final String PARAM_APLICATIONNAME = "?applicationName=";
	private static final String PARAM_CONTRY = "&country=";
	private static final String PARAM_VERSION = "&version=";

	/* Atributos utilizados nos parâmetros */
	private String aplicationName;
	private String country;
	private String version;

	/* Ambientes do serviço */
	private static final String MODE_DEBUG = "staging.adservice.example";
	private static final String MODE_PROD = "www.adservice.example";

	public AdServiceUrl(String aplicationName) {
		this.aplicationName = aplicationName;
	}

	public AdServiceUrl(String aplicationName, String country) {
		this.aplicationName = aplicationName;
		this.country = country;
	}

	public AdServiceUrl(String aplicationName, String country, String version) {
		this.aplicationName = aplicationName;
		this.country = country;
		this.version = version;
	}

	public final String getProdutionUrl() {
		return createURL(PREFIX + MODE_PROD);
	}
	
	public final String getDebugUrl() {
		return createURL(PREFIX + MODE_DEBUG);
	}
	
	private final String createURL(final String prefix) {
		StringBuffer sb = new StringBuffer();

		// PARAM_APLICATIONNAME carries the "?", so it must be appended first. The others start
		// with "&". Each value is encoded, so a space or a reserved character stays in its value.
		sb.append(prefix + URLSERVER + PARAM_APLICATIONNAME
				+ Uri.encode(aplicationName));

		// Country and version are optional and left out when null. The application name is always
		// appended.
		if (country != null) {
			sb.append(PARAM_CONTRY + Uri.encode(country));
		}

		if (version != null) {
			sb.append(PARAM_VERSION + Uri.encode(version));
		}

		return sb.toString();
	}

}
