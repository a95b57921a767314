/*
 * Declares well-known ETSI trust service type URIs as String constants and pairs each with an
 * IServiceType that SimpleServiceType builds from that same constant, so code can match either the
 * raw identifier or the typed object. All entries are static final fields, created once when the
 * class initializes, and register() exists only to trigger that initialization on demand. Every
 * constructor call passes true as its second argument, the third argument varies per entry, and
 * only the unspecified type adds a fourth argument. These URIs use the http scheme, so they never
 * equal the https identifiers declared for the Swiss list.
 */
package de.obvara.security.tl;

import de.obvara.security.certificate.IServiceType;
import de.obvara.security.certificate.common.SimpleServiceType;

/**
 * common service type identifiers from ETSI TS 119 612.
 * 
 * This list is <b>not</b> comprehensive but contains the most common ones.
 * 
 */
public class ETSIServiceTypes {
	// CA/QC
	// Certificate authorities
	public static final String URI_CA_QC = "http://uri.etsi.org/TrstSvc/Svctype/CA/QC";

	/**
	 * Built from URI_CA_QC rather than a repeated literal, so the typed object and the string
	 * constant cannot drift apart; every ST_ field below follows the same pattern.
	 */
	public static final IServiceType ST_CA_QC = new SimpleServiceType(URI_CA_QC, true, true);

	// Certstatus/OCSP/QC
	// OCSP service
	public static final String URI_Certstatus_OCSP_QC = "http://uri.etsi.org/TrstSvc/Svctype/Certstatus/OCSP/QC";

	/**
	 * The qualified OCSP and CRL status entries pass true as the third argument, while their plain
	 * counterparts further down, ST_Certstatus_OCSP and ST_Certstatus_CRL, pass false; the URIs
	 * differ only by the trailing /QC segment.
	 */
	public static final IServiceType ST_Certstatus_OCSP_QC = new SimpleServiceType(URI_Certstatus_OCSP_QC, true, true);

	// Certstatus/CRL/QC
	// CRL service
	public static final String URI_Certstatus_CRL_QC = "http://uri.etsi.org/TrstSvc/Svctype/Certstatus/CRL/QC";

	public static final IServiceType ST_Certstatus_CRL_QC = new SimpleServiceType(URI_Certstatus_CRL_QC, true, true);

	// TSA/QTST
	// Time Stamping Authority
	public static final String URI_TSA_QTST = "http://uri.etsi.org/TrstSvc/Svctype/TSA/QTST";

	public static final IServiceType ST_TSA_QTST = new SimpleServiceType(URI_TSA_QTST, true, true);

	// EDS/Q
	// Electronic Delivery Service
	public static final String URI_EDS_Q = "http://uri.etsi.org/TrstSvc/Svctype/EDS/Q";

	public static final IServiceType ST_EDS_Q = new SimpleServiceType(URI_EDS_Q, true, true);

	// EDS/REM/Q
	// Electronic Delivery Service (REM)
	public static final String URI_EDS_REM_Q = "http://uri.etsi.org/TrstSvc/Svctype/EDS/REM/Q";

	public static final IServiceType ST_EDS_REM_Q = new SimpleServiceType(URI_EDS_REM_Q, true, true);

	// PSES/Q
	// Preservation Service
	public static final String URI_PSES_Q = "http://uri.etsi.org/TrstSvc/Svctype/PSES/Q";

	public static final IServiceType ST_PSES_Q = new SimpleServiceType(URI_PSES_Q, true, true);

	// QESValidation/Q
	// Validation Service
	public static final String URI_QESValidation_Q = "http://uri.etsi.org/TrstSvc/Svctype/QESValidation/Q";

	public static final IServiceType ST_QESValidation_Q = new SimpleServiceType(URI_QESValidation_Q, true, true);

	// RemoteQSCDManagement
	// Remote QSCD management (electronic seal)
	public static final String URI_RemoteQSCDManagement_Q = "http://uri.etsi.org/TrstSvc/Svctype/RemoteQSCDManagement/Q";

	/**
	 * This ends the first block: every entry from ST_CA_QC down to here passes true as the third
	 * argument.
	 */
	public static final IServiceType ST_RemoteQSCDManagement_Q = new SimpleServiceType(URI_RemoteQSCDManagement_Q, true,
			true);

	// AdESValidation
	public static final String URI_AdESValidation = "http://uri.etsi.org/TrstSvc/Svctype/AdESValidation";

	/**
	 * From here to the end of the list, every entry passes false as the third argument, except
	 * ST_NationalRootCA_QC.
	 */
	public static final IServiceType ST_AdESValidation = new SimpleServiceType(URI_AdESValidation, true, false);

	// AdESGeneration
	public static final String URI_AdESGeneration = "http://uri.etsi.org/TrstSvc/Svctype/AdESGeneration";

	public static final IServiceType ST_AdESGeneration = new SimpleServiceType(URI_AdESGeneration, true, false);

	// CA/PKC
	public static final String URI_CA_PKC = "http://uri.etsi.org/TrstSvc/Svctype/CA/PKC";

	public static final IServiceType ST_CA_PKC = new SimpleServiceType(URI_CA_PKC, true, false);

	// Certstatus/OCSP
	public static final String URI_Certstatus_OCSP = "http://uri.etsi.org/TrstSvc/Svctype/Certstatus/OCSP";

	public static final IServiceType ST_Certstatus_OCSP = new SimpleServiceType(URI_Certstatus_OCSP, true, false);

	// Certstatus/CRL
	public static final String URI_Certstatus_CRL = "http://uri.etsi.org/TrstSvc/Svctype/Certstatus/CRL";

	public static final IServiceType ST_Certstatus_CRL = new SimpleServiceType(URI_Certstatus_CRL, true, false);

	// TSA
	public static final String URI_TSA = "http://uri.etsi.org/TrstSvc/Svctype/TSA";

	public static final IServiceType ST_TSA = new SimpleServiceType(URI_TSA, true, false);

	// TSA/TSS-QC
	public static final String URI_TSA_TSSQC = "http://uri.etsi.org/TrstSvc/Svctype/TSA/TSS-QC";

	/**
	 * The path ends in TSS-QC, yet the third argument is false, unlike the /QC entries of the
	 * first block, so entries cannot be grouped by URI suffix alone.
	 */
	public static final IServiceType ST_TSA_TSSQC = new SimpleServiceType(URI_TSA_TSSQC, true, false);

	// TSA/TSS-AdESQCandQES
	public static final String URI_TSA_TSS_AdESQCandQES = "http://uri.etsi.org/TrstSvc/Svctype/TSA/TSS-AdESQCandQES";

	public static final IServiceType ST_TSA_TSS_AdESQCandQES = new SimpleServiceType(URI_TSA_TSS_AdESQCandQES, true,
			false);

	// EDS/REM
	public static final String URI_EDS_REM = "http://uri.etsi.org/TrstSvc/Svctype/EDS/REM";

	public static final IServiceType ST_EDS_REM = new SimpleServiceType(URI_EDS_REM, true, false);

	// EDS
	public static final String URI_EDS = "http://uri.etsi.org/TrstSvc/Svctype/EDS";

	public static final IServiceType ST_EDS = new SimpleServiceType(URI_EDS, true, false);

	// PSES
	public static final String URI_PSES = "http://uri.etsi.org/TrstSvc/Svctype/PSES";

	public static final IServiceType ST_PSES = new SimpleServiceType(URI_PSES, true, false);

	// RA
	public static final String URI_RA = "http://uri.etsi.org/TrstSvc/Svctype/RA";

	/**
	 * Several paths come in pairs, a base path and a /nothavingPKIid variant (RA, Archiv, IdV,
	 * KEscrow, PPwd); each variant is its own URI and IServiceType, so code that matches the base
	 * URI by string equality does not match the variant.
	 */
	public static final IServiceType ST_RA = new SimpleServiceType(URI_RA, true, false);

	// RA/nothavingPKIid
	public static final String URI_RA_nothavingPKIid = "http://uri.etsi.org/TrstSvc/Svctype/RA/nothavingPKIid";

	public static final IServiceType ST_RA_nothavingPKIid = new SimpleServiceType(URI_RA_nothavingPKIid, true, false);

	// ACA
	public static final String URI_ACA = "http://uri.etsi.org/TrstSvc/Svctype/ACA";

	public static final IServiceType ST_ACA = new SimpleServiceType(URI_ACA, true, false);

	// SignaturePolicyAuthorithy
	public static final String URI_SignaturePolicyAuthorithy = "http://uri.etsi.org/TrstSvc/Svctype/SignaturePolicyAuthorithy";

	public static final IServiceType ST_SignaturePolicyAuthorithy = new SimpleServiceType(URI_SignaturePolicyAuthorithy,
			true, false);

	// NationalRootCA-QC
	public static final String URI_NationalRootCA_QC = "http://uri.etsi.org/TrstSvc/Svctype/NationalRootCA-QC";

	/**
	 * This is the only entry after the first block that passes true as the third argument, and it
	 * sits apart from the other CA entries, so scan the whole file when looking for types with
	 * that flag.
	 */
	public static final IServiceType ST_NationalRootCA_QC = new SimpleServiceType(URI_NationalRootCA_QC, true, true);

	// Archiv
	public static final String URI_Archiv = "http://uri.etsi.org/TrstSvc/Svctype/Archiv";

	public static final IServiceType ST_Archiv = new SimpleServiceType(URI_Archiv, true, false);

	// Archiv/nothavingPKIid
	public static final String URI_Archiv_nothavingPKIid = "http://uri.etsi.org/TrstSvc/Svctype/Archiv/nothavingPKIid";

	public static final IServiceType ST_Archiv_nothavingPKIid = new SimpleServiceType(URI_Archiv_nothavingPKIid, true,
			false);

	// IdV
	public static final String URI_IdV = "http://uri.etsi.org/TrstSvc/Svctype/IdV";

	public static final IServiceType ST_IdV = new SimpleServiceType(URI_IdV, true, false);

	// IdV/nothavingPKIid
	public static final String URI_IdV_nothavingPKIid = "http://uri.etsi.org/TrstSvc/Svctype/IdV/nothavingPKIid";

	public static final IServiceType ST_IdV_nothavingPKIid = new SimpleServiceType(URI_IdV_nothavingPKIid, true, false);

	// KEscrow
	public static final String URI_KEscrow = "http://uri.etsi.org/TrstSvc/Svctype/KEscrow";

	public static final IServiceType ST_KEscrow = new SimpleServiceType(URI_KEscrow, true, false);

	// KEscrow/nothavingPKIid
	public static final String URI_KEscrow_nothavingPKIid = "http://uri.etsi.org/TrstSvc/Svctype/KEscrow/nothavingPKIid";

	public static final IServiceType ST_KEscrow_nothavingPKIid = new SimpleServiceType(URI_KEscrow_nothavingPKIid, true,
			false);

	// PPwd
	public static final String URI_PPwd = "http://uri.etsi.org/TrstSvc/Svctype/PPwd";

	public static final IServiceType ST_PPwd = new SimpleServiceType(URI_PPwd, true, false);

	// PPwd/nothavingPKIid
	public static final String URI_PPwd_nothavingPKIid = "http://uri.etsi.org/TrstSvc/Svctype/PPwd/nothavingPKIid";

	public static final IServiceType ST_PPwd_nothavingPKIid = new SimpleServiceType(URI_PPwd_nothavingPKIid, true,
			false);

	// TLIssuer
	public static final String URI_TLIssuer = "http://uri.etsi.org/TrstSvc/Svctype/TLIssuer";

	public static final IServiceType ST_TLIssuer = new SimpleServiceType(URI_TLIssuer, true, false);

	// unspecified
	public static final String URI_UNSPECIFIED = "http://uri.etsi.org/TrstSvc/Svctype/unspecified";

	/**
	 * This is the only call here with a fourth argument, true; its meaning comes from the
	 * SimpleServiceType constructor, so check that constructor before copying this form.
	 */
	public static final IServiceType ST_UNSPECIFIED = new SimpleServiceType(URI_UNSPECIFIED, true, false, true);

	/**
	 * Force class initialization.
	 */
	public static void register() {
	}

	/**
	 * No instance is ever needed because every member is static. register() works because invoking
	 * a static method initializes the class and runs all field initializers above in order;
	 * reading only a URI_ constant does not, since compile-time String constants are inlined where
	 * they are used.
	 */
	private ETSIServiceTypes() {
	}
}
