/*
 * Base for attribute providers that embed revocation information. On the first getAttribute call
 * it runs a SignerInfoValidationDataCollector for the signer, configured from the depth, type,
 * failOnError and maxSize settings. It caches the collected data and passes it to the subclass's
 * createAttribute. The settings must be applied before that first call, because later calls reuse
 * the cached data.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.validation.SignerInfoValidationDataCollector;
import de.obvara.security.signature.RevocationInfoDepth;
import de.obvara.security.signature.RevocationInfoType;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

public abstract class CommonRevocationInfoAttributeProvider implements
		IAttributeProvider {

	private static final ILogger Log = PACKAGE.Log;
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Collection settings passed to the collector, with depth defaulting to SIGNER and type to the
	 * default of RevocationInfoType.META.
	 */
	private RevocationInfoDepth depth = RevocationInfoDepth.SIGNER;
	private boolean failOnError = false;
	private long maxSize = -1;
	private RevocationInfoType type = RevocationInfoType.META.getDefault();
	/**
	 * Cached collection result. Once it is non-null, changes to the settings no longer affect the
	 * attributes produced.
	 */
	private IExtendedValidationData extendedValidationData;

	protected CommonRevocationInfoAttributeProvider() {
	}

	protected abstract Attribute createAttribute(IExtendedValidationData evd)
			throws IOException;

	@Override
	public int getApproximatedContentSize() {
		// Fixed estimate of 3 * 4 * 1024 = 12288 bytes for the attribute content.
		return 3 * 4 * 1024;
	}

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo signatureInfo,
			IDigest signatureDigest, IPKCS7Signer signer) throws IOException {
		if (extendedValidationData == null) {
			// The collector works on the given SignerInfo within its CMS. collect() runs only when
			// nothing is cached yet.
			SignerInfoValidationDataCollector collector = new SignerInfoValidationDataCollector(
					signatureInfo, cms);
			collector.setValidationDataOptions(new ValidationDataOptions(
					getDepth(), getType()));
			collector.setFailOnError(isFailOnError());
			collector.setMaxSize(getMaxSize());
			extendedValidationData = collector.collect();
		}
		return createAttribute(extendedValidationData);
	}

	/**
	 * The {@link RevocationInfoDepth} used when collecting the revocation
	 * information.
	 * 
	 * @return the depth used when collecting the revocation information
	 */
	public RevocationInfoDepth getDepth() {
		return depth;
	}

	public IExtendedValidationData getExtendedValidationData() {
		return extendedValidationData;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public RevocationInfoType getType() {
		return type;
	}

	public boolean isFailOnError() {
		return failOnError;
	}

	public void setDepth(RevocationInfoDepth depth) {
		this.depth = depth;
	}

	public void setFailOnError(boolean failOnError) {
		this.failOnError = failOnError;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public void setType(RevocationInfoType type) {
		this.type = type;
	}

}
