/*
 * Holds the validation state of one archive timestamp together with three child states: its
 * reduced hash tree, its timestamp and its timestamp renewal. The archive timestamp is kept as the
 * validation target and read back through getArchiveTimeStamp. Each getter builds a default child
 * on first use, and the hash tree and timestamp children wrap parts of that target. Each setter
 * stores the child it is given and passes it to the inherited increaseState.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSHashTree;
import de.obvara.security.method.ers.validation.IVSTimestampRenewal;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.validation.IVSTimestamp;

public class VSArchiveTimestamp extends CommonValidationState implements
		IVSArchiveTimestamp {

	private IVSHashTree hashTreeState;

	private IVSTimestamp timestampState;

	private IVSTimestampRenewal renewalState;

	public VSArchiveTimestamp(IArchiveTimeStamp archiveTimeStamp) {
		super(new DefaultValidationTarget(archiveTimeStamp));
	}

	public VSArchiveTimestamp(IArchiveTimeStamp archiveTimeStamp, int stateType) {
		super(new DefaultValidationTarget(archiveTimeStamp), stateType);
	}

	/**
	 * Only the superclass takes over the given state; the three child fields start null here and
	 * are rebuilt on demand from the target.
	 */
	public VSArchiveTimestamp(IVSArchiveTimestamp archiveTimestampState) {
		super(archiveTimestampState);
	}

	public IArchiveTimeStamp getArchiveTimeStamp() {
		// The cast throws ClassCastException when the target does not wrap an IArchiveTimeStamp.
		return (IArchiveTimeStamp) getValidationTarget().getImpl();
	}

	public IVSHashTree getHashTreeState() {
		// A child made here is never passed to increaseState; only children given through the
		// setters are.
		if (hashTreeState == null) {
			hashTreeState = new VSHashTree(getArchiveTimeStamp()
					.getReducedHashTree());
		}
		return hashTreeState;
	}

	public IVSTimestampRenewal getRenewalState() {
		if (renewalState == null) {
			renewalState = new VSTimestampRenewal();
		}
		return renewalState;
	}

	public IVSTimestamp getTimestampState() {
		if (timestampState == null) {
			timestampState = new VSTimestamp(getArchiveTimeStamp()
					.getTimestamp());
		}
		return timestampState;
	}

	public void setHashTreeState(IVSHashTree hashTreeState) {
		this.hashTreeState = hashTreeState;
		increaseState(hashTreeState);
	}

	public void setRenewalState(IVSTimestampRenewal renewalState) {
		this.renewalState = renewalState;
		increaseState(renewalState);
	}

	public void setTimestampState(IVSTimestamp timestampState) {
		this.timestampState = timestampState;
		increaseState(timestampState);
	}

}
