/*
 * Builds a list of countries for picking one, each with its name in the device's default language
 * and its phone calling code. getLocalizedCountries walks every ISO country code and asks the
 * phone-number library for that country's calling code. It then sorts the countries by name and
 * moves the device's own country to the top, found from the SIM or else from the default locale.
 */
package com.valravex.app.model;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torravio.android.utils.state.ContextManager;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LocalizedCountry implements Comparable<LocalizedCountry> {

	private String name;
	private String isoLetters;
	private String prefix;

	public LocalizedCountry(String name, String isoLetters, String prefix) {
		this.name = name;
		this.isoLetters = isoLetters;
		this.prefix = prefix;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsoLetters() {
		return isoLetters;
	}

	public void setIsoLetters(String isoLetters) {
		this.isoLetters = isoLetters;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Orders by display name using plain String comparison, which goes by character code rather
	 * than by the sorting rules of the user's language.
	 */
	@Override
	public int compareTo(LocalizedCountry another) {
		return this.name.compareTo(another.name);
	}

	public String toString() {
		return String.format("%s (+%s)", this.name, this.prefix);
	}

	/**
	 * Returns all ISO countries sorted by localized name, with the device's country (if found) placed first.
	 */
	public static List<LocalizedCountry> getLocalizedCountries() {
		String[] isoCountries = Locale.getISOCountries();
		String deviceIso = getLocalCountryISO();
		LocalizedCountry deviceCountry = null;
		LocalizedCountry localizedCountry;

		List<LocalizedCountry> countries = new ArrayList<LocalizedCountry>();

		// Each prefix is the calling code as text without a leading "+", which toString adds when
		// formatting.
		for (String country : isoCountries) {
			localizedCountry = new LocalizedCountry(new Locale("", country).getDisplayCountry(Locale.getDefault()), country, String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(country)));
			// The device's country is held aside so the sort leaves it out and it can go at index
			// 0 afterwards; if deviceIso is null or matches no code, nothing is held aside and all
			// countries are sorted together.
			if (localizedCountry.getIsoLetters().equals(deviceIso)) {
				deviceCountry = localizedCountry;
			} else {
				countries.add(localizedCountry);
			}
		}

		Collections.sort(countries);
		if (deviceCountry != null) {
			countries.add(0, deviceCountry);
		}

		return countries;
	}

	/**
	 * Prefers the SIM's country; with no telephony service or an empty SIM value it falls back to
	 * the default locale's country, then upper-cases the result to match the upper-case codes from
	 * Locale.getISOCountries.
	 */
	private static String getLocalCountryISO() {
		String localCountryISO = null;
		String countryISO = null;
		TelephonyManager tm = (TelephonyManager) ContextManager.get().getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			localCountryISO = tm.getSimCountryIso();
		}

		if (TextUtils.isEmpty(localCountryISO)) {
			countryISO = Locale.getDefault().getCountry();
		} else {
			countryISO = localCountryISO;
		}

		if (countryISO != null) {
			countryISO = countryISO.toUpperCase();
		}

		return countryISO;
	}
}
