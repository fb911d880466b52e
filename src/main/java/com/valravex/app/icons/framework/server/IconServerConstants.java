/*
 * Holds the charset name used by the icon server code, US-ASCII.
 */
package com.valravex.app.icons.framework.server;

public class IconServerConstants
{
	public static final String CHARSET = "US-ASCII";
}
