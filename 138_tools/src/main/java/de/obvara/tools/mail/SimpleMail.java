package de.obvara.tools.mail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain mail: recipients, subject, text and file attachments.
 */
public class SimpleMail {

	private final List<String> recipients = new ArrayList<>();

	private final List<File> attachments = new ArrayList<>();

	private String subject;

	private String text;

	public SimpleMail() {
		super();
	}

	public void addAttachment(File file) {
		// Files are kept as given; only their absolute paths reach the mail text.
		attachments.add(file);
	}

	/**
	 * Add a recipient address; a "mailto:" prefix is removed.
	 * 
	 * @param recipient
	 */
	public void addRecipient(String recipient) {
		if (recipient == null) {
			return;
		}
		String address = recipient.trim();
		// The prefix match ignores case: " MAILTO:a@b " becomes "a@b".
		if (address.regionMatches(true, 0, "mailto:", 0, 7)) { //$NON-NLS-1$
			address = address.substring(7);
		}
		// Null, blank or prefix-only input adds no recipient.
		if (!address.isEmpty()) {
			recipients.add(address);
		}
	}

	public List<File> getAttachments() {
		// Returns the live list; changes by the caller change the mail.
		return attachments;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public String getSubject() {
		return subject;
	}

	public String getText() {
		return text;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setText(String text) {
		this.text = text;
	}
}
