package com.galrelio.adlib.util;

import com.google.gson.JsonElement;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Classe utilitária para ajudar na manipulação de JSONs
 * 
 */
public class JsonUtil {

	/* Verifica se o objeto é nulo */
	public static boolean isJsonNull(JsonElement elemento) {
		// A missing element and an explicit JSON null are treated alike.
		return (elemento == null) || (elemento.isJsonNull())  ;
	}

	/* Converte uma string no formato JSON para um BufferedReader */
	public static BufferedReader convertStringToBufferedReader(String json) {
		BufferedReader reader = null;
		
		// Null, empty or whitespace-only input returns null rather than a reader. Bytes use the
		// platform default charset.
		if (json != null && !json.trim().equals("")) {
			InputStream is = new ByteArrayInputStream(json.getBytes());
			reader = new BufferedReader(new InputStreamReader(is));
		}

		return reader;
	}

}
