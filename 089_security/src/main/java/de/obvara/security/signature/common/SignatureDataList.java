package de.obvara.security.signature.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The plain {@link ISignatureDataList}.
 */
public class SignatureDataList implements ISignatureDataList {

	public static SignatureDataList create(List<ISignatureData> signatures) {
		return new SignatureDataList(signatures);
	}

	private final List<ISignatureData> signatures;

	protected SignatureDataList(List<ISignatureData> signatures) {
		super();
		// Copied and wrapped: later changes to the caller's list don't show, and the result can't
		// be modified. A null list throws.
		this.signatures = Collections.unmodifiableList(new ArrayList<>(signatures));
	}

	@Override
	public List<ISignatureData> getSignatures() {
		return signatures;
	}

}
