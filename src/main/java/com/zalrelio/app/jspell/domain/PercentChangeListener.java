package com.zalrelio.app.jspell.domain;

/**
 * Told by JSpellParser how much of the text it has checked, from 0 to 100.
 */
public interface PercentChangeListener {
	void percentChanged(int percentComplete);
}
