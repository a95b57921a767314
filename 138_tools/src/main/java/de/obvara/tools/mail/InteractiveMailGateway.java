package de.obvara.tools.mail;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends a {@link SimpleMail} by opening a new message in the mail program of
 * the user, who completes and sends it. A "mailto:" link can not carry
 * attachments, so the paths of the attached files are added to the text.
 */
public class InteractiveMailGateway {

	private static final InteractiveMailGateway ACTIVE = new InteractiveMailGateway();

	public static InteractiveMailGateway get() {
		return ACTIVE;
	}

	protected InteractiveMailGateway() {
		super();
	}

	protected URI createMailto(SimpleMail mail) throws URISyntaxException {
		StringBuilder sb = new StringBuilder("mailto:"); //$NON-NLS-1$
		// The joined recipient list is encoded as one value, so the commas are encoded too.
		sb.append(encode(String.join(",", mail.getRecipients()))); //$NON-NLS-1$
		// The first parameter starts with '?' and later ones with '&'.
		char separator = '?';
		if (mail.getSubject() != null) {
			sb.append(separator).append("subject=").append( //$NON-NLS-1$
					encode(mail.getSubject()));
			separator = '&';
		}
		StringBuilder body = new StringBuilder();
		if (mail.getText() != null) {
			body.append(mail.getText());
		}
		for (File attachment : mail.getAttachments()) {
			// Lines are joined with CRLF; the first attachment line follows the text without a
			// blank line.
			if (body.length() > 0) {
				body.append("\r\n"); //$NON-NLS-1$
			}
			body.append(attachment.getAbsolutePath());
		}
		// The body is added only when there is text or at least one attachment.
		if (body.length() > 0) {
			sb.append(separator).append("body=").append(encode(body.toString())); //$NON-NLS-1$
		}
		return new URI(sb.toString());
	}

	private String encode(String value) {
		// URLEncoder turns a space into "+", which a mail program would show as a plus; a literal
		// plus is already "%2B", so only spaces are changed.
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", //$NON-NLS-1$
				"%20"); //$NON-NLS-1$
	}

	/**
	 * Open {@code mail} in the mail program of the user.
	 * 
	 * @param mail
	 * @throws MailException
	 *             If no mail program can be opened
	 */
	public void send(SimpleMail mail) throws MailException {
		// Fails early with a MailException when the platform cannot open a mail program.
		if (!Desktop.isDesktopSupported()
				|| !Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
			throw new MailException("no mail program available"); //$NON-NLS-1$
		}
		try {
			Desktop.getDesktop().mail(createMailto(mail));
		} catch (IOException | URISyntaxException | RuntimeException e) {
			throw new MailException("can not open mail program (" //$NON-NLS-1$
					+ e.getMessage() + ")", e); //$NON-NLS-1$
		}
	}
}
