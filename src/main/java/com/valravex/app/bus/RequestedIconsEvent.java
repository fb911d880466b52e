/*
 * Event holding a list of RequestedIcon objects; the list reference is kept as passed, not copied.
 */
package com.valravex.app.bus;

import com.valravex.app.icons.framework.server.model.RequestedIcon;

import java.util.List;

public class RequestedIconsEvent {
	
	public List<RequestedIcon> icons;
	
	public RequestedIconsEvent(List<RequestedIcon> list) {
		icons = list;
	}
}
