package de.obvara.cloudsuite.gears.repository.encryption;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Per-item encryption header: format version, the content algorithm and one RecipientInfo per key
 * that can unlock it.
 */
public class EncryptionInfo {

	private String version = "1.0";
	private List<RecipientInfo> recipients = new ArrayList<RecipientInfo>();
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private EncryptionAlgorithm encryptionAlgorithm;

	public EncryptionInfo() {
	}

	public EncryptionAlgorithm getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	/**
	 * Lookup a recipient of type symmetric key with id {@code id}.
	 * 
	 * @param id
	 * @return
	 */
	public RecipientInfo getRecipientInfo(String id) {
		// Locks on this so lookups do not interleave with setRecipientInfo; a list passed to
		// setRecipients or changed via getRecipients is not covered.
		synchronized (this) {
			for (RecipientInfo recipientInfo : getRecipients()) {
				if (recipientInfo instanceof SymmetricRecipientInfo) {
					// Only symmetric recipients carry a key identifier; other kinds are skipped. A
					// null id throws NullPointerException.
					if (id.equals(((SymmetricRecipientInfo) recipientInfo).getKeyIdentifier())) {
						return recipientInfo;
					}
				}
			}
			return null;
		}
	}

	public List<RecipientInfo> getRecipients() {
		return recipients;
	}

	public String getVersion() {
		return version;
	}

	public void setEncryptionAlgorithm(EncryptionAlgorithm encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	/**
	 * Set the recipient information. This replaces the recipient information of
	 * type symmetric key with id {@code id}.
	 * 
	 * @param id
	 * @param recipientInfo
	 */
	public void setRecipientInfo(String id, RecipientInfo recipientInfo) {
		// Removes every existing symmetric recipient with this id before adding, so at most one
		// entry per id stays, plus the new one; the iterator's remove avoids
		// ConcurrentModificationException.
		synchronized (this) {
			// discard old
			for (Iterator<RecipientInfo> itInfo = getRecipients().iterator(); itInfo.hasNext();) {
				RecipientInfo info = itInfo.next();
				if (info instanceof SymmetricRecipientInfo) {
					if (id.equals(((SymmetricRecipientInfo) info).getKeyIdentifier())) {
						itInfo.remove();
					}
				}
			}
			// add new
			recipients.add(recipientInfo);
		}
	}

	public void setRecipients(List<RecipientInfo> recipients) {
		this.recipients = recipients;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
