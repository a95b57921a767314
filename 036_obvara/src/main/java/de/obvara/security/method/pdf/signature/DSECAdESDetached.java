package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.method.pdf.common.NumericVersion;
import de.obvara.security.method.pdf.common.PDExtensionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Implements the PDF DSEncoding for "detached" CAdES signature containers. It
 * uses the "/ETSI.CAdES.detached" sub filter encoding.
 */
public class DSECAdESDetached extends DSECMSBased {

	/**
	 * Store strategy that writes the ETSI.CAdES.detached sub filter into the signature dictionary.
	 */
	private class StoreSignatureField extends StoreSignatureFieldCMSBased {
		/** "ETSI.CAdES.detached" */
		private final COSName CN_ETSI_CADES_DETACHED = COSName
				.constant("ETSI.CAdES.detached");

		public StoreSignatureField(COSName filterName) {
			super(filterName);
		}

		@Override
		public COSName getSubFilterName() {
			return CN_ETSI_CADES_DETACHED;
		}
	}

	public DSECAdESDetached(
			IFactory<ICMSSignatureContainerBuilder> cmsBuilderFactory,
			IArgs cmsSignerArgs) throws ObjectCreationException {
		super(cmsBuilderFactory, cmsSignerArgs);
	}

	@Override
	protected void basicInitializeDocument(PDDocument pdDocument) {
		super.basicInitializeDocument(pdDocument);
		// The version bump and the developer extension entry are added on top of the base
		// initialization.
		updateDocumentVersion(pdDocument);
		PDExtensionTools.updateDeveloperExtensions(pdDocument, "1.7", 2);
	}

	@Override
	protected StoreSignatureFieldCMSBased createStoreSignatureField(
			COSName filterName) {
		return new StoreSignatureField(filterName);
	}

	/**
	 * Ensure that the document version is at least 1.7 but only if it doesn't
	 * already come with a higher version.
	 * 
	 * @param pdDocument
	 */
	protected void updateDocumentVersion(PDDocument pdDocument) {
		// Example: version "1.4" becomes "1.7", while "1.7" or "2.0" stay as they are.
		NumericVersion docVersion = new NumericVersion(pdDocument.getCatalog()
				.getVersion());
		if (docVersion.getMajor() < 1
				|| (docVersion.getMajor() == 1 && docVersion.getMinor() < 7)) {
			pdDocument.getCatalog().setVersion("1.7");
		}
	}
}
