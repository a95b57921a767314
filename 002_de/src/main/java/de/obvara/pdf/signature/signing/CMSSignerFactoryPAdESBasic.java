/*
 * Configures a PKCS7 signer for PAdES basic signatures. After the inherited setup,
 * prepareCMSSigner sets certificate inclusion from the args and adds attribute providers in a
 * fixed order: signing time, archived revocation information, a timestamp, attribute certificates
 * and then the signing certificate. The middle three are added only when the args call for them. A
 * static get() hands out one shared instance.
 */
package de.obvara.pdf.signature.signing;

import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.signature.RevocationInfoDepth;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.method.pkcs7.signing.AttributeAttributeCertificatesProvider;
import de.obvara.security.method.pkcs7.signing.AttributeRevocationInfoArchivalProvider;
import de.obvara.security.method.pkcs7.signing.AttributeSigningCertificateProvider;
import de.obvara.security.method.pkcs7.signing.AttributeSigningTimeProvider;
import de.obvara.security.method.pkcs7.signing.AttributeTSPProvider;
import de.obvara.security.method.cms.signature.CMSSignerTools;
import de.obvara.security.method.pkcs7.signing.CommonCMSSignerFactory;
import de.obvara.security.method.pkcs7.signing.IPKCS7Signer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

/**
 * A factory for creating PAdES basic signatures.
 * 
 */
public class CMSSignerFactoryPAdESBasic extends CommonCMSSignerFactory {

	private static CMSSignerFactoryPAdESBasic INSTANCE;

	/**
	 * The constructor stores itself in INSTANCE, so get() creates an instance only on first use.
	 * Any later constructor call replaces the instance that get() returns.
	 */
	public static CMSSignerFactoryPAdESBasic get() {
		if (INSTANCE == null) {
			new CMSSignerFactoryPAdESBasic();
		}
		return INSTANCE;
	}

	public CMSSignerFactoryPAdESBasic() {
		super();
		INSTANCE = this;
	}

	public String getLabel() {
		return "CMS for PAdES Basic";
	}

	@Override
	protected void prepareCMSSigner(IPKCS7Signer cmsSigner, IArgs args)
			throws ObjectCreationException {
		super.prepareCMSSigner(cmsSigner, args);
		cmsSigner.setIncludeCertificates(AdESSignerTools
				.isIncludeCertificates(args));
		cmsSigner.addAttributeProvider(new AttributeSigningTimeProvider());
		// add archived revocation information
		RevocationInfoDepth depth = CMSSignerTools.getRevocationInfoDepth(args);
		// A revocation depth of NONE skips the archival attribute; otherwise the depth and type
		// are taken from the args.
		if (depth != RevocationInfoDepth.NONE) {
			AttributeRevocationInfoArchivalProvider ari = new AttributeRevocationInfoArchivalProvider();
			ari.setDepth(depth);
			ari.setType(CMSSignerTools.getRevocationInfoType(args));
			ari.setFailOnError(false);
			cmsSigner.addAttributeProvider(ari);
		}
		// add optional Timestamp
		ITimestampCreator timestampCreator = CMSSignerTools
				.getTimestampCreator(args);
		if (timestampCreator != null) {
			cmsSigner
					.addAttributeProvider(new AttributeTSPProvider(timestampCreator));
		}
		// add optional attribute certificates
		Collection attributeCertificates = CMSSignerTools
				.getAttributeCertificates(args);
		// If the args give an empty collection, no attribute-certificate provider is added.
		if (!attributeCertificates.isEmpty()) {
			cmsSigner
					.addAttributeProvider(new AttributeAttributeCertificatesProvider(
							attributeCertificates));
		}
		// The signing-certificate provider is added in every case, after all the optional
		// providers.
		cmsSigner.addAttributeProvider(new AttributeSigningCertificateProvider());
	}
}
