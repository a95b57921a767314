/*
 * CMS-based PDF signature encoding whose signature fields use the adbe.pkcs7.detached sub filter,
 * while the base class picks the filter name.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSName;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Implements the PDF DSEncoding for "adbe.pkcs7.detached" signature
 * containers.
 * 
 * 
 */
public class DSEPKCS7Detached extends DSECMSBased {

	/**
	 * As an inner class, it reaches the outer encoder's signer and builder args through the base
	 * class.
	 */
	private class StoreSignatureField extends
			DSECMSBased.StoreSignatureFieldCMSBased {
		public StoreSignatureField(COSName filterName) {
			super(filterName);
		}

		@Override
		public COSName getSubFilterName() {
			return CN_ADOBE_PKCS7;
		}
	}

	/**
	 * Shared constant returned as the sub filter name by every field this encoder creates.
	 */
	private static final COSName CN_ADOBE_PKCS7 = COSName
			.constant("adbe.pkcs7.detached");

	public DSEPKCS7Detached(
			IFactory<ICMSSignatureContainerBuilder> cmsBuilderFactory,
			IArgs cmsSignerArgs) throws ObjectCreationException {
		super(cmsBuilderFactory, cmsSignerArgs);
	}

	@Override
	protected StoreSignatureFieldCMSBased createStoreSignatureField(
			COSName filterName) {
		// Receives the PPKLite or PPKMS filter name chosen by DSECMSBased.
		return new StoreSignatureField(filterName);
	}

}
