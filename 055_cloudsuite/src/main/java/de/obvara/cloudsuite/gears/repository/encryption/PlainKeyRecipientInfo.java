/*
 * Plain-key recipient whose encrypted key is marked transient from construction, so by default the
 * key is left out of the JSON.
 */
package de.obvara.cloudsuite.gears.repository.encryption;

public class PlainKeyRecipientInfo extends SymmetricRecipientInfo {

	final static public String TYPE = "urn:obvara:names:crypto:1.0:recipient:PlainKey";

	public PlainKeyRecipientInfo() {
		setTransientEncryptedKey(true);
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
