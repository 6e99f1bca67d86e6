/*
 * Splits an '&'-separated pay string into a map holding only the transdata, signtype and sign
 * values.
 */
package com.engine;

import java.util.HashMap;
import java.util.Map;

public class SignUtils {

	private static String transdata;
	private static String sign;
	private static String signtype;

	public static Map<String,String> getParameters(String payInfo){

		transdata =  "transdata";
		sign = "sign";
		signtype ="signtype";

		Map<String,String> map = new HashMap<String, String>();

		String[] infos = payInfo.split("&");
		for (String str : infos) {
			// signtype is tested before sign because "signtype=" also starts with "sign". A value
			// is everything after the first '=', and a repeated key keeps its last value.
			if(str.startsWith(transdata)){
				map.put(transdata, str.substring(str.indexOf("=") + 1, str.length()));
			}else if(str.startsWith(signtype)){
				map.put(signtype ,str.substring(str.indexOf("=") + 1, str.length()));
			}else if(str.startsWith(sign)){
				map.put(sign, str.substring(str.indexOf("=") + 1, str.length()));
			}
		}

		return map;

	}

}
