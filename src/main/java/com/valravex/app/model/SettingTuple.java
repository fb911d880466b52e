/*
 * Describes one row of a settings list: a title, an integer type, an optional name of a saved
 * setting, and whether the row is enabled.
 */
package com.valravex.app.model;

public class SettingTuple {
	private String title;
	private int type;
	private String nameSavedSetting;
	private boolean enabled;

	/**
	 * Every other constructor chains to this one, so enabled is true unless the boolean overload
	 * overrides it, and nameSavedSetting stays null unless it is supplied.
	 */
	public SettingTuple(String title, int type) {
		super();
		this.title = title;
		this.type = type;
		this.enabled = true;
	}

	public SettingTuple(String title, int type, String nameSavedSetting) {
		this(title, type);
		this.nameSavedSetting = nameSavedSetting;
	}

	public SettingTuple(String title, int type, boolean enabled) {
		this(title, type);
		this.enabled = enabled;
	}

	public SettingTuple(String title, int type, String nameSavedSetting, boolean enabled) {
		this(title, type, nameSavedSetting);
		this.enabled = enabled;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNameSavedSetting() {
		return nameSavedSetting;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
