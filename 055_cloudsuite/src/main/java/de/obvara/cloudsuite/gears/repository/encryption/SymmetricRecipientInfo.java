/*
 * Recipient entry for a symmetric key: a key identifier, the algorithm used and the encrypted key,
 * which is copied on each get and set. The transient flag is not serialized itself, and it decides
 * whether the encrypted key appears in the JSON.
 */
package de.obvara.cloudsuite.gears.repository.encryption;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

abstract public class SymmetricRecipientInfo extends RecipientInfo {

	private String keyIdentifier;

	@JsonIgnore
	private boolean transientEncryptedKey;

	private EncryptionAlgorithm encryptionAlgorithm;

	private byte[] encryptedKey;

	public SymmetricRecipientInfo() {
	}

	public byte[] getEncryptedKey() {
		return encryptedKey == null ? null : encryptedKey.clone();
	}

	@JsonGetter("encryptedKey")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public byte[] getEncryptedKeyJson() {
		// When the flag is transient, null is returned and NON_NULL drops the field, so the key
		// stays only in memory; otherwise a copy is written.
		return transientEncryptedKey ? null : getEncryptedKey();
	}

	public EncryptionAlgorithm getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public String getKeyIdentifier() {
		return keyIdentifier;
	}

	public boolean isTransientEncryptedKey() {
		return transientEncryptedKey;
	}

	public void setEncryptedKey(byte[] encryptedKey) {
		this.encryptedKey = encryptedKey == null ? null : encryptedKey.clone();
	}

	public void setEncryptionAlgorithm(EncryptionAlgorithm encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public void setKeyIdentifier(String keyIdentifier) {
		this.keyIdentifier = keyIdentifier;
	}

	public void setTransientEncryptedKey(boolean transientEncryptedKey) {
		this.transientEncryptedKey = transientEncryptedKey;
	}

}
