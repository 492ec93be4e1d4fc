package com.syvefen.event;

/**
 * Event holding one boolean. Fragments here post false on resume.
 */
public class FlagEvent {
	public boolean enabled;

	public FlagEvent(boolean enabled) {
		this.enabled = enabled;
	}
}
