package com.galrelio.adlib.util;

import android.util.Log;

/**
 * Utilitário para geração de logs
 * 
 */
public class LogAd {
	/*
	 * O ATRIBUTO ALLOWED É INICIALIZADO COMO BLOQUEADO; O FLAG É CONFIGURADO AO RECEBER A CONFIGURAÇÃO DO SERVIDOR (HABILITADO APENAS NO AMBIENTE QA).
	 */
	private static final String tag = "AdLib";
	/**
	 * Off until the server configuration arrives. The flag is static, so it is shared by every
	 * caller in the process.
	 */
	private static boolean allowed = false;

	public static void info(String msg) {
		if (allowed) Log.i(tag, msg);
	}

	public static void error(String msg) {
		if (allowed) Log.e(tag, msg);
	}

	public static void error(String msg, Throwable e) {
		if (allowed) Log.e(tag, msg, e);
	}

	public static void setEnabled(boolean enabled) {
		LogAd.allowed = enabled;
	}

}
