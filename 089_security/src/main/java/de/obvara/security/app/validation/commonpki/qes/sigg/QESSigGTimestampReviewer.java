/*
 * Adds SigG rules to timestamp review after the parent timestamp checks have run. A missing
 * timestamp token or missing timestamp info invalidates the result. An IOException while reading
 * the info invalidates it with an I/O error. When the info's policy equals the ISIS-MTT accredited
 * policy OID, an informational message is added; any other or absent policy adds nothing.
 */
package de.obvara.security.app.validation.commonpki.qes.sigg;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QESTimestampReviewer;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSQualification;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;

public class QESSigGTimestampReviewer extends QESTimestampReviewer {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public QESSigGTimestampReviewer() {
		super();
	}

	public QESSigGTimestampReviewer(int qualifiedness) {
		super(qualifiedness);
	}

	@Override
	protected CommonPKIProfile getValidityPolicy() {
		return CommonPKIProfile.QES_SigG;
	}

	/**
	 * The parent runs first; the checks below only add findings to the same qState.
	 */
	@Override
	protected void validate(IVSTimestamp state, VSQualification qState) {
		super.validate(state, qState);
		ITimestampToken timestamp = state.getTimestamp();
		if (timestamp == null) {
			qState.invalidate(Msg
					.getString("QESSigGTimestampReviewer.tsDataMissing")); //$NON-NLS-1$
		} else {
			try {
				ITimestampInfo tsInfo = timestamp.getTimestampInfo();
				if (tsInfo == null) {
					qState.invalidate(Msg
							.getString("QESSigGTimestampReviewer.tsInfoMissing")); //$NON-NLS-1$
				} else {
					// report when the timestamp carries the accredited SigG policy OID
					String policy = tsInfo.getPolicy();
					// Compares the OID string constant against the policy, so a null policy simply
					// does not match.
					if (ISISMTTObjectIdentifiers.id_isismtt_cp_accredited
							.getId().equals(policy)) {
						qState
								.addMessage(ValidationMessage
										.createInfo(Msg
												.getString("QESSigGTimestampReviewer.tsInfoFoundSigGPolicy"))); //$NON-NLS-1$
					}
				}
			} catch (IOException e) {
				// A failure to read the timestamp info counts as invalid, not unknown.
				qState.invalidate(CommonValidationMessages.ERROR_IO(e));
			}
		}
	}
}
