/*
 * Supplies the timestamp-specific parts of a validation object. These are the encoded token, the
 * timestamp object type URI, a proof-of-existence time equal to the token's generation time, and a
 * nested signature validation report for the timestamp's own signature. SignatureAttributesBuilder
 * reads this POE time as the timestamp value.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.security.report.etsi.StatusSubIndication;
import de.obvara.security.report.etsi.ValidationObjectType;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;

import java.io.IOException;

import org.etsi.uri._019102.v1_2.POEProvisioningType;
import org.etsi.uri._019102.v1_2.SignatureValidationReportType;

/**
 * Builder instance for a {@link IVSTimestamp} object.
 *
 */
public class VOTimestampBuilder extends CommonValidationObjectBuilder {

	private final IVSTimestamp state;

	public VOTimestampBuilder(ValidationReportBuilderContext context, IVSTimestamp state) {
		super(context);
		this.state = state;
	}

	@Override
	protected POEProvisioningType createPOEProvisioning() throws BuilderException {
		try {
			// The generation time from the timestamp info is converted to an XML calendar value,
			// and an IOException from decoding becomes a BuilderException.
			var genTime = getState().getTimestamp().getTimestampInfo().getGenTime();
			var poeProvisioning = VR12F.createPOEProvisioningType();
			poeProvisioning.setPOETime(toXMLGregorianCalender(genTime));
			return poeProvisioning;
		} catch (IOException e) {
			throw new BuilderException(e);
		}
	}

	@Override
	protected SignatureValidationReportType createValidationReport() throws BuilderException {
		// With no signature state, or with no entry states, there is nothing to report and null is
		// returned. Otherwise only the first entry state is used.
		var signatureContainerState = getState().getSignatureState();
		if (signatureContainerState == null) {
			return null;
		}
		var entryStates = signatureContainerState.getEntryStates();
		if (entryStates == null || entryStates.isEmpty()) {
			return null;
		}
		var signatureEntryState = (IVSSignatureEntry) entryStates.get(0);
		var builder = new SignatureValidationReportBuilder(getContext(), signatureEntryState);
		builder.setTotalStatus(false);
		var result = delegateBuild(builder);
		// override the main indication with the timestamp's own validation status
		var overallValidationStatus = delegateBuild(new ValidationStatusBuilder(getContext(), getState(), false));
		result.getSignatureValidationStatus().setMainIndication(overallValidationStatus.getMainIndication());
		// A failed digest check adds the HASH_FAILURE sub-indication on top of whatever
		// sub-indications the nested report already produced.
		if (getState().getDigestState().isInvalid()) {
			result.getSignatureValidationStatus().getSubIndication().add(StatusSubIndication.HASH_FAILURE.getUri());
		}
		return result;
	}

	@Override
	protected byte[] getEncoded() throws BuilderException {
		try {
			return getState().getTimestamp().getEncoded();
		} catch (IOException e) {
			throw new BuilderException(e);
		}
	}

	@Override
	protected String getObjectType() {
		return ValidationObjectType.TIMESTAMP.getUri();
	}

	private IVSTimestamp getState() {
		return state;
	}
}
