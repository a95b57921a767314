/*
 * Shared-key recipient; unlike the plain-key kind, it keeps its encrypted key in the JSON by
 * default.
 */
package de.obvara.cloudsuite.gears.repository.encryption;

public class SharedKeyRecipientInfo extends SymmetricRecipientInfo {

	final static public String TYPE = "urn:obvara:names:crypto:1.0:recipient:SharedKey";

	public SharedKeyRecipientInfo() {
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
