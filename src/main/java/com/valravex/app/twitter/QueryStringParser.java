/*
 * Splits a query string into decoded name/value pairs once, when the parser is built, and answers
 * every later lookup from that map.
 */
package com.valravex.app.twitter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the parameters of a URL query string such as "oauth_token=a&oauth_verifier=b". Names and
 * values are URL-decoded; of a repeated name the first value counts.
 */
public class QueryStringParser {

	private final Map<String, String> params = new HashMap<String, String>();

	public QueryStringParser(String queryString) {
		for (String pair : queryString.split("&")) {
			// Empty pieces, such as those from "a=1&&b=2" or a trailing "&", are skipped.
			if (pair.length() == 0) {
				continue;
			}
			// Only the first '=' separates, so "a=b=c" gives name "a" and value "b=c". A piece
			// with no '=' becomes a name with an empty value.
			int eq = pair.indexOf('=');
			String name = decode(eq == -1 ? pair : pair.substring(0, eq));
			String value = eq == -1 ? "" : decode(pair.substring(eq + 1));
			if (!params.containsKey(name)) {
				params.put(name, value);
			}
		}
	}

	/**
	 * @return the parameter's value, or null when the query has no such parameter
	 */
	public String getQueryParamValue(String name) {
		return params.get(name);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new IllegalStateException(e);
		}
	}
}
