/*
 * Template for a single validation object in the report. build assigns a random UUID id and the
 * subclass's type string, then fills a representation with the subclass's encoded bytes and their
 * digest. After that it adds the proof of existence, its provisioning and a nested validation
 * report. Subclasses supply the encoding, the type string and the report; proof of existence and
 * provisioning default to null and can be overridden.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.etsi.uri._019102.v1_2.POEProvisioningType;
import org.etsi.uri._019102.v1_2.POEType;
import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.ValidationObjectRepresentationType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonValidationObjectBuilder extends AbstractBuilder<ValidationObjectType> {

	private static final Logger Log = LoggerFactory.getLogger(CommonValidationObjectBuilder.class);

	private boolean includeBinary = true;

	public CommonValidationObjectBuilder(ValidationReportBuilderContext context) {
		super(context);
	}

	@Override
	public ValidationObjectType build() throws BuilderException {
		ValidationObjectType validationObject = VR12F.createValidationObjectType();
		// Because the id is random, two builds of the same object get different ids.
		validationObject.setId(UUID.randomUUID().toString());
		validationObject.setObjectType(getObjectType());

		ValidationObjectRepresentationType representation = VR12F.createValidationObjectRepresentationType();
		// The encoding is fetched even when binary output is off, because the digest is still
		// computed from it.
		byte[] encoded = getEncoded();
		if (isIncludeBinary()) {
			representation.setBase64(encoded);
		}
		// A missing digest algorithm is only logged, so the representation simply has no
		// DigestAlgAndValue and the build still succeeds.
		try {
			IDigest digest = getDigest(encoded);
			if (digest != null) {
				DigestAlgAndValueType digestAlgAndValue = new DigestAlgAndValueBuilder(getContext()).withDigest(digest)
						.build();
				representation.setDigestAlgAndValue(digestAlgAndValue);
			}
		} catch (NoSuchAlgorithmException e) {
			Log.warn(e.getMessage(), e);
		}
		// The URI is cleared, so the object is represented only by its inline bytes, its digest,
		// or both.
		representation.setURI(null);
		validationObject.setValidationObject(representation);

		validationObject.setPOE(createPOE());
		validationObject.setPOEProvisioning(createPOEProvisioning());
		SignatureValidationReportType validationReport = createValidationReport();
		validationObject.setValidationReport(validationReport);
		return validationObject;
	}

	protected POEType createPOE() {
		return null;
	}

	protected POEProvisioningType createPOEProvisioning() throws BuilderException {
		return null;
	}

	protected abstract SignatureValidationReportType createValidationReport() throws BuilderException;

	protected IDigest getDigest(byte[] encoded) throws NoSuchAlgorithmException {
		// By default this is SHA-256 over the whole encoding; an override that returns null leaves
		// the digest out.
		return DigestTools.createDigester("SHA-256").digest(encoded);
	}

	protected abstract byte[] getEncoded() throws BuilderException;

	protected abstract String getObjectType();

	public boolean isIncludeBinary() {
		return includeBinary;
	}

	public void setIncludeBinary(boolean includeBinary) {
		this.includeBinary = includeBinary;
	}

}
