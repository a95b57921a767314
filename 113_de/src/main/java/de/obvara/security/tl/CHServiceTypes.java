package de.obvara.security.tl;

import de.obvara.security.certificate.IServiceType;
import de.obvara.security.certificate.common.SimpleServiceType;

/**
 * common service type identifiers from the Swiss trusted list.
 * 
 * This list is <b>not</b> comprehensive but contains the most common ones.
 * 
 */
public class CHServiceTypes {
	// CA/QC
	// Certificate authorities
	public static final String URI_CA_QC = "https://uri.tsl-switzerland.ch/TrstSvc/Svctype/CA/QC";

	/**
	 * The two boolean flags are passed unchanged to SimpleServiceType; every Swiss type here sets
	 * both to true, matching the qualified ETSI entries.
	 */
	public static final IServiceType ST_CA_QC = new SimpleServiceType(URI_CA_QC, true, true);

	// TSA/QTST
	// Time Stamping Authority
	public static final String URI_TSA_QTST = "https://uri.tsl-switzerland.ch/TrstSvc/Svctype/TSA/QTST";

	public static final IServiceType ST_TSA_QTST = new SimpleServiceType(URI_TSA_QTST, true, true);

	// RemoteQSCDManagement
	// Remote QSCD management (electronic seal)
	public static final String URI_RemoteQSCDManagement_Q = "https://uri.tsl-switzerland.ch/TrstSvc/Svctype/RemoteQSCDManagement/Q";

	/**
	 * The Swiss URIs use an https host of their own, so they never equal the ETSI constants of the
	 * same name and need a separate type instance.
	 */
	public static final IServiceType ST_RemoteQSCDManagement_Q = new SimpleServiceType(URI_RemoteQSCDManagement_Q, true,
			true);

	/**
	 * Force class initialization.
	 */
	public static void register() {
	}

	/**
	 * Not instantiable; the class only holds constants.
	 */
	private CHServiceTypes() {
	}
}
