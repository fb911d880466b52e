/*
 * Event wrapping a SuggestedResponseModel, kept by reference in a public field set at
 * construction.
 */
package com.valravex.app.bus;

import com.valravex.app.icons.framework.server.model.SuggestedResponseModel;

public class SuggestedIconsEvent {
	
	public SuggestedResponseModel response;
	
	public SuggestedIconsEvent(SuggestedResponseModel response) {
		this.response = response;
	}
}
