package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.ICredentialSpec;

/**
 * Common {@link ICredentialSpec}: a label shown when asking for the credential and an optional
 * purpose telling what it is asked for.
 */
public class CommonCredentialSpec implements ICredentialSpec {

	/**
	 * Final and possibly null; the user/password specs pass null.
	 */
	private final String label;

	/**
	 * Optional and mutable; when null, the state's description and tip are null too.
	 */
	private String purpose;

	public CommonCredentialSpec(String label) {
		super();
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [label=" + label + "]";
	}

}
