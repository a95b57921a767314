/*
 * Package-private class whose only constructor is private, so no other class can instantiate it.
 */
package de.obvara.egov.validationclient.cli;

class PACKAGE {

	private PACKAGE() {
		// EMPTY
	}

}
