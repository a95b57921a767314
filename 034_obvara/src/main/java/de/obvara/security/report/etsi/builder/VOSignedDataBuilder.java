/*
 * Supplies the signed-document parts of a validation object: the document's raw bytes read through
 * its locator, the signed data object type URI and its digest. A document that already carries a
 * digest supplies that digest directly.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.document.model.IDocument;
import de.obvara.security.report.etsi.ValidationObjectType;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigestSupport;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;

/**
 * Builder instance for a {@link IDocument} object.
 *
 */
public class VOSignedDataBuilder extends CommonValidationObjectBuilder {

	private final IDocument<?> signedData;

	public VOSignedDataBuilder(ValidationReportBuilderContext context, IDocument<?> signedData) {
		super(context);
		this.signedData = signedData;
	}

	@Override
	protected SignatureValidationReportType createValidationReport() throws BuilderException {
		return null;
	}

	@Override
	protected IDigest getDigest(byte[] encoded) throws NoSuchAlgorithmException {
		// When the document implements IDigestSupport its own digest is used and the encoded bytes
		// are ignored. Otherwise the base computation over encoded runs.
		if (getSignedData() instanceof IDigestSupport) {
			return ((IDigestSupport) getSignedData()).getDigest();
		}
		return super.getDigest(encoded);
	}

	@Override
	protected byte[] getEncoded() throws BuilderException {
		try {
			// Reads the whole document from its locator into memory; an IOException becomes a
			// BuilderException.
			return LocatorTools.getBytes(getSignedData().getLocator());
		} catch (IOException e) {
			throw new BuilderException(e);
		}
	}

	@Override
	protected String getObjectType() {
		return ValidationObjectType.SIGNEDDATA.getUri();
	}

	private IDocument<?> getSignedData() {
		return signedData;
	}

}
