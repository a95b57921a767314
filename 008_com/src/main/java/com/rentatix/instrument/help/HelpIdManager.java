/*
 * Context-sensitive help manager that answers the same help ID for every object and event, plus
 * the help set given at construction.
 */
package com.rentatix.instrument.help;

import java.awt.AWTEvent;

import javax.help.CSH;
import javax.help.HelpSet;

public class HelpIdManager implements CSH.Manager {

	public HelpSet helpSet;

	public HelpIdManager(final HelpSet helpSet) {
		this.helpSet = helpSet;
	}

	public String getHelpIDString(Object obj, AWTEvent e) {
		return "N10001";
	}

	public HelpSet getHelpSet(Object obj, AWTEvent e) {
		return helpSet;
	}

}
