package de.obvara.scripting.javascript.mozilla;

import de.obvara.scripting.security.CommonActivities;

/**
 * The dedicated runtime permissions for JavaScript
 * 
 * 
 */
public interface JSActivities extends CommonActivities {
	/**
	 * Activity name checked against the protection domain before scripts may reach Java through
	 * LiveConnect.
	 */
	public static final String ACTIVITY_ACCESS_LIVECONNECT = "accessLiveConnect";
}
