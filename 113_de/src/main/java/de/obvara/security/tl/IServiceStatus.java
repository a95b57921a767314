/*
 * Describes a trust service's status as a URI together with a start date; the constants list the
 * ETSI trusted-list status URIs to compare against.
 */
package de.obvara.security.tl;

import java.util.Date;

public interface IServiceStatus {

	/**
	 * These are full URIs, not short codes, so a status string must be compared as a whole,
	 * including the http scheme.
	 */
	public static final String STATUS_undersupervision = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/undersupervision";

	public static final String STATUS_supervisionincessation = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionincessation";

	public static final String STATUS_supervisionceased = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionceased";

	public static final String STATUS_supervisionrevoked = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionrevoked";

	public static final String STATUS_accredited = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accredited";

	public static final String STATUS_accreditationceased = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accreditationceased";

	public static final String STATUS_accreditationrevoked = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accreditationrevoked";

	public static final String STATUS_setbynationallaw = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/setbynationallaw";

	public static final String STATUS_deprecatedbynationallaw = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/deprecatedbynationallaw";

	public Date getStartDate();

	public String getUri();
}
