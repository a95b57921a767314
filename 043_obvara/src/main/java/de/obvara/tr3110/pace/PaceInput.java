/*
 * Empty base class for PACE inputs; PaceInputEstablishChannel extends it.
 */
package de.obvara.tr3110.pace;

public class PaceInput {

	public PaceInput() {
		super();
	}

}
