/*
 * Holds the validation state of a partial hash tree along with the digest algorithm used to check
 * it.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.IPartialHashTree;
import de.obvara.security.method.ers.validation.IVSHashTree;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.CommonValidationState;

public class VSHashTree extends CommonValidationState implements IVSHashTree {

	private String digestAlgorithm;

	public VSHashTree(IPartialHashTree hashTree) {
		// A null tree gives a state with no validation target instead of one wrapping null. A
		// caller may therefore pass a missing tree, as VSArchiveTimestamp does with whatever
		// getReducedHashTree returns.
		super(hashTree == null ? null : new DefaultValidationTarget(hashTree));
	}

	public VSHashTree(IPartialHashTree hashTree, int stateType) {
		super(hashTree == null ? null : new DefaultValidationTarget(hashTree),
				stateType);
	}

	public VSHashTree(IVSHashTree hashTreeState) {
		super(hashTreeState);
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

}
