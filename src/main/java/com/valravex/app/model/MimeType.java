/*
 * Maps a fixed set of media kinds to the content-type strings used for them, with a reverse lookup
 * from a string back to its constant.
 */
package com.valravex.app.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MimeType {
	IMAGE("image/jpeg"), VIDEO("video/mp4"), AUDIO("audio/wav"), LOCATION("text/cuzzgeo"), CONTACT("text/vcard");

	private String code;

	private static final Map<String, MimeType> lookup = new HashMap<String, MimeType>();

	MimeType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	static {
		for (MimeType s : EnumSet.allOf(MimeType.class))
			lookup.put(s.getCode(), s);
	}

	/**
	 * Matches the string exactly and case-sensitively; any string that is not one of the five
	 * codes returns null.
	 */
	public static MimeType get(String code) {
		return lookup.get(code);
	}

}
