/*
 * Holds the validation result for one signature entry, gathering the states of its signer
 * certificate, signature, timestamps, attribute certificates and qualification. Setters and add
 * methods store a child state and pass it to increaseState, and the two list setters just call the
 * add methods one element at a time. The signer certificate and signature states are created on
 * first read when none was set, so getters and toString can fill them in. Creation date, its
 * source, signature level and signature type are worked out again on each call from the stored
 * child states and are not cached.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.QCType;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.string.PrettyPrinter;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * The result of a signature validation for one {@link ISignatureEntry}
 * (entry,timestamp)
 * 
 */
public class VSSignatureEntry extends VSSignatureContainerEntry implements
		IVSSignatureEntry {

	private IVSCertificate certificateState;

	/**
	 * Keeps timestamp states in the order they were added; getFirstValidTimestamp depends on this
	 * order to choose the creation date.
	 */
	private List<IVSTimestamp> timestampStates;

	private IVSSignature signatureState;

	private List<IVSCertificate> attributeCertificateStates;

	private IVSQualification qualificationState;

	public VSSignatureEntry() {
		super();
		timestampStates = new ArrayList<IVSTimestamp>();
		attributeCertificateStates = new ArrayList<IVSCertificate>();
	}

	public VSSignatureEntry(ISignatureEntry signatureEntry) {
		super(new VTSignatureEntry(signatureEntry));
		timestampStates = new ArrayList<IVSTimestamp>();
		attributeCertificateStates = new ArrayList<IVSCertificate>();
	}

	public VSSignatureEntry(ISignatureEntry signatureEntry, int state) {
		super(new VTSignatureEntry(signatureEntry), state);
		timestampStates = new ArrayList<IVSTimestamp>();
		attributeCertificateStates = new ArrayList<IVSCertificate>();
	}

	public VSSignatureEntry(ISignatureEntry signatureEntry,
			IValidationState state) {
		super(new VTSignatureEntry(signatureEntry), state);
	}

	/**
	 * Appends rather than replaces, so adding the same state twice stores it twice and hands it to
	 * increaseState twice.
	 */
	public void addAttributeCertificateState(IVSCertificate pCertificateState) {
		attributeCertificateStates.add(pCertificateState);
		increaseState(pCertificateState);
	}

	public void addTimestampState(IVSTimestamp timestampState) {
		timestampStates.add(timestampState);
		increaseState(timestampState);
	}

	@Override
	protected void copy(IValidationState state) {
		super.copy(state);
		// The cast requires an IVSSignatureEntry; any other state type throws ClassCastException.
		// Fields take whatever the other state's getters return, so when the other state is a
		// VSSignatureEntry its certificate and signature states are created there first if they
		// were unset.
		IVSSignatureEntry entryState = (IVSSignatureEntry) state;
		certificateState = entryState.getCertificateState();
		timestampStates = entryState.getTimestampStates();
		signatureState = entryState.getSignatureState();
		attributeCertificateStates = entryState.getAttributeCertificateStates();
		qualificationState = entryState.getQualificationState();
	}

	@Override
	public List<IVSCertificate> getAttributeCertificateStates() {
		return attributeCertificateStates;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVSSignatureEntry#getCertificateState
	 * ()
	 */
	@Override
	public IVSCertificate getCertificateState() {
		// Built on first read from the entry's signer certificate. If reading it throws
		// CertificateException or IOException, the exception is dropped and the VSCertificate
		// wraps a null certificate, so this getter never returns null.
		if (certificateState == null) {
			ISignatureEntry entry = ((VTSignatureEntry) getValidationTarget())
					.getSignatureEntry();
			IX509Certificate certificate = null;
			try {
				certificate = entry.getSignerCertificate();
			} catch (CertificateException e) {
			} catch (IOException e) {
			}
			certificateState = new VSCertificate(certificate);
		}
		return certificateState;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVSSignatureEntry#getCreationDate()
	 */
	@Override
	public Date getCreationDate() {
		// Prefers the generation time of the first valid timestamp; for example, with timestamp
		// states [invalid, valid at T] the result is T. Without a usable timestamp time it falls
		// back to the entry's own creation date, and returns null when that is missing too.
		ITimestampInfo timestampInfo = getFirstValidTimestamp();
		if (timestampInfo != null) {
			Date tsDate = timestampInfo.getGenTime();
			if (tsDate != null) {
				return tsDate;
			}
		}
		Date date = getEntry().getCreationDate();
		if (date != null) {
			return date;
		}
		return null;
	}

	@Override
	public String getCreationDateSource() {
		// Returns "timestamp" under the same timestamp test as getCreationDate. Otherwise it
		// returns "signature" when the entry has a signing time (read through getSigningTime) and
		// "node" when it has none.
		ITimestampInfo timestampInfo = getFirstValidTimestamp();
		if (timestampInfo != null) {
			Date tsDate = timestampInfo.getGenTime();
			if (tsDate != null) {
				return "timestamp";
			}
		}
		Date date = getEntry().getSigningTime();
		if (date != null) {
			return "signature";
		}
		return "node";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVSSignatureEntry#getEntry()
	 */
	@Override
	public ISignatureEntry getEntry() {
		// Each constructor that takes an ISignatureEntry wraps it in a VTSignatureEntry, which is
		// what this cast expects.
		return ((VTSignatureEntry) getValidationTarget()).getSignatureEntry();
	}

	/**
	 * @return The first valid timestamp in the list of timestamps
	 */
	protected ITimestampInfo getFirstValidTimestamp() {
		// Walks the timestamp states in list order and returns the info of the first one that is
		// valid and has a token. A token whose getTimestampInfo throws IOException is skipped and
		// the search goes on. Returns null when the list is null or empty, or when no entry
		// qualifies.
		if (getTimestampStates() != null) {
			for (IVSTimestamp tsState : getTimestampStates()) {
				if (tsState.isValid()) {
					ITimestampToken ts = tsState.getTimestamp();
					if (ts != null) {
						try {
							return ts.getTimestampInfo();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public IVSQualification getQualificationState() {
		return qualificationState;
	}

	@Override
	public Date getReferenceDate() {
		// Delegates to the certificate state, which getCertificateState creates if it is still
		// unset.
		if (getCertificateState() == null) {
			return null;
		}
		return getCertificateState().getReferenceDate();
	}

	@Override
	public String getSignatureLevel() {
		// Gives "qualified" only when a qualification state is present and valid; a missing or
		// invalid one gives "simple/advanced".
		if (getQualificationState() != null && getQualificationState().isValid()) {
			return "qualified";
		}
		return "simple/advanced";
	}

	@Override
	public IVSSignature getSignatureState() {
		if (signatureState == null) {
			// When no signature state was set, a VSSignature over a null digest is created and
			// kept, so later calls return the same object.
			signatureState = new VSSignature((IDigest) null);
		}
		return signatureState;
	}

	@Override
	public String getSignatureType() {
		if (getQualificationState() == null) {
			return "personal";
		}
		// Missing qualification info becomes an empty list, which takes the "personal" branch
		// below.
		List<QCType> qcTypes = Optional
			.ofNullable(getQualificationState().getQcInfo())
			.map(qci -> qci.getQcTypes())
			.orElseGet(() -> Collections.emptyList());
		if (qcTypes.isEmpty()) {
			return "personal";
		}
		// esign is tested before eseal, so a list holding both, such as [eseal, esign], yields
		// "personal". A list holding neither, for example only some other QCType, yields "other".
		if (qcTypes.contains(QCType.esign)) {
			return "personal";
		}
		if (qcTypes.contains(QCType.eseal)) {
			return "seal";
		}
		return "other";

	}

	@Override
	public List<IVSTimestamp> getTimestampStates() {
		return timestampStates;
	}

	@Override
	public boolean isRecoverable() {
		// True only when this entry is still unknown and every part is recoverable. The parts are
		// checked in the order signature, signer certificate, attribute certificates, timestamps
		// and qualification, and the first part that is not recoverable ends the check. Reading
		// the signature and certificate states here creates them if they were unset.
		if (!isUnknown()) {
			return false;
		}
		if (!isRecoverable(getSignatureState())) {
			return false;
		}
		if (!isRecoverable(getCertificateState())) {
			return false;
		}
		for (IVSCertificate attrCertificateState : getAttributeCertificateStates()) {
			if (!isRecoverable(attrCertificateState)) {
				return false;
			}
		}
		for (IVSTimestamp timestampState : getTimestampStates()) {
			if (!isRecoverable(timestampState)) {
				return false;
			}
		}
		if (!isRecoverable(getQualificationState())) {
			return false;
		}
		return true;
	}

	/**
	 * Adds to the existing list instead of replacing it, so calling this twice with [a] leaves [a,
	 * a].
	 */
	public void setAttributeCertificateStates(List<IVSCertificate> states) {
		for (IVSCertificate certState : states) {
			addAttributeCertificateState(certState);
		}
	}

	public void setCertificateState(IVSCertificate pCertificateState) {
		this.certificateState = pCertificateState;
		increaseState(this.certificateState);
	}

	public void setQualificationState(IVSQualification pQualificationState) {
		this.qualificationState = pQualificationState;
		increaseState(this.qualificationState);
	}

	public void setSignatureState(IVSSignature pSignatureState) {
		this.signatureState = pSignatureState;
		increaseState(this.signatureState);
	}

	public void setTimestampStates(List<IVSTimestamp> states) {
		for (IVSTimestamp tsState : states) {
			addTimestampState(tsState);
		}
	}

	@Override
	public void toString(PrettyPrinter printer) {
		super.toString(printer);
		// Calls the lazy getters, so printing can create the certificate and signature states as a
		// side effect.
		printer.appendMember("referenceDate", getReferenceDate(), null);
		printer.appendMember("creationDate", getCreationDate(), null);
		printer.appendMember("creationDateSource", getCreationDateSource(),
				null);
		printer.appendMember("signatureLevel", getSignatureLevel(), null);
		printer.appendMember("signatureState", getSignatureState(), null);
		printer.appendMember("certificateState", getCertificateState(), null);
		printer.appendMember("qualificationState", getQualificationState(), null);
		// Timestamp states are printed only when at least one exists.
		if (getTimestampStates().size() > 0) {
			printer.appendMember("timestampStates", getTimestampStates(), null);
		}
	}
}
