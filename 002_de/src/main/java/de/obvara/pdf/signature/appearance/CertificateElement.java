/*
 * Builds the text of a certificate-based signature appearance from a public key's info and an
 * optional date. initializeTextPadText first writes a centered 12-point one-line header holding
 * the subject common name. It then writes a left and top aligned 10-point body of up to 20 lines
 * with the subject and issuer attributes and the formatted date, and closes the parser. Four
 * flags, all true by default, switch these parts and take effect only if set before the text pad
 * is initialized.
 */
package de.obvara.pdf.signature.appearance;

import de.obvara.layout.CAlignment;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.security.certificate.info.IPublicKeyInfo;
import de.obvara.tools.enumeration.common.LayoutOptions;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

public class CertificateElement extends AbstractTextElement {

	/**
	 * Fixed order in which subject and issuer attributes are listed. Attributes under other keys
	 * are never shown, and keys with empty values are skipped.
	 */
	private static List<String> InfoKeys = Arrays.asList("CN", "T",
			"EMAILADDRESS", "C", "DC", "L", "OU", "O", "ST", "STREET", "UID");

	private IPublicKeyInfo keyInfo;

	private Date date;

	private boolean includeSignerName = true;

	private boolean includeKeyInfoSubject = true;

	private boolean includeKeyInfoIssuer = true;

	private boolean includeDate = true;

	public CertificateElement(IPublicKeyInfo keyInfo, Date date,
			LayoutOptions options) {
		super(options);
		// The key info is required because both the header and the body read its subject and
		// issuer. The date may be null.
		this.keyInfo = Objects.requireNonNull(keyInfo);
		this.date = date;
	}

	@Override
	protected void initializeTextPadText(PDLAbstractDocumentParser parser)
			throws IOException, PDLParseException {
		if (includeSignerName) {
			initializeTextPadTextHeader(parser);
		}
		// the body checks the subject, issuer and date flags itself
		initializeTextPadTextBody(parser);
		// The parser is closed here, after both header and body have been parsed into it.
		parser.close();
	}

	protected void initializeTextPadTextBody(PDLAbstractDocumentParser parser)
			throws IOException, PDLParseException {
		StringJoiner joiner = new StringJoiner("\n");
		if (includeKeyInfoSubject) {
			joiner.add(PACKAGE.Messages.getString("CertificateAppearanceCreator.label.subject"));
			InfoKeys.stream().forEach(
					key -> {
						String value = keyInfo.getSubject().getByKey(key);
						if (!StringTools.isEmpty(value)) {
							joiner.add(key + "=" + value);
						}
					});
		}
		if (includeKeyInfoIssuer) {
			// A blank separator goes in only when text already precedes it. With subject and
			// issuer on, the text reads: subject label, its KEY=value lines, an empty line, the
			// issuer label and its lines.
			if (joiner.length() > 0) {
				joiner.add("");
			}
			joiner.add(PACKAGE.Messages.getString("CertificateAppearanceCreator.label.issuer"));
			InfoKeys.stream().forEach(
					key -> {
						String value = keyInfo.getIssuer().getByKey(key);
						if (!StringTools.isEmpty(value)) {
							joiner.add(key + "=" + value);
						}
					});
		}
		if (includeDate) {
			// A null date is left out silently, even when includeDate is set.
			if (date != null) {
				if (joiner.length() > 0) {
					joiner.add("");
				}
				String dateFormat = PACKAGE.Messages.getString("CertificateAppearanceCreator.DateFormat");
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				String s = sdf.format(date);
				if (!StringTools.isEmpty(s)) {
					String dateLabel = PACKAGE.Messages.getString("CertificateAppearanceCreator.label.date");
					joiner.add(dateLabel + s);
				}
			}
		}

		String text = joiner.toString();
		// When every part is off or empty, the pad formats are left as they are and nothing is
		// parsed.
		if (!StringTools.isEmpty(text)) {
			PDLTextPad textPad = getTextPad();

			PDLTextFormat pdlTextFormat = textPad.getTextFormat().copy();
			pdlTextFormat.setFontSize(10);
			textPad.setTextFormat(pdlTextFormat);

			PDLParagraphFormat pdlParagraphFormat = textPad
					.getParagraphFormat().copy();
			pdlParagraphFormat.setHAlignment(CAlignment.LEFT);
			pdlParagraphFormat.setVAlignment(CAlignment.TOP);
			pdlParagraphFormat.setMaxlines(20);

			textPad.setParagraphFormat(pdlParagraphFormat);

			parser.newLine(true);
			parser.parseFragment(new StringReader(text));

		}

	}

	protected void initializeTextPadTextHeader(PDLAbstractDocumentParser parser)
			throws IOException, PDLParseException {
		PDLTextPad textPad = getTextPad();

		PDLTextFormat pdlTextFormat = textPad.getTextFormat().copy();
		pdlTextFormat.setFontSize(12);
		textPad.setTextFormat(pdlTextFormat);

		PDLParagraphFormat pdlParagraphFormat = textPad.getParagraphFormat()
				.copy();
		pdlParagraphFormat.setHAlignment(CAlignment.CENTER);
		pdlParagraphFormat.setVAlignment(CAlignment.TOP);
		pdlParagraphFormat.setMaxlines(1);

		textPad.setParagraphFormat(pdlParagraphFormat);
		String text = keyInfo.getSubject().getCommonName();
		// A missing common name becomes an empty header, since StringReader rejects null.
		if (text == null) {
			text = "";
		}
		parser.parseFragment(new StringReader(text));

	}

	public void setIncludeDate(boolean includeDate) {
		this.includeDate = includeDate;
	}

	public void setIncludeKeyInfoIssuer(boolean includeKeyInfoIssuer) {
		this.includeKeyInfoIssuer = includeKeyInfoIssuer;
	}

	public void setIncludeKeyInfoSubject(boolean includeKeyInfoSubject) {
		this.includeKeyInfoSubject = includeKeyInfoSubject;
	}

	public void setIncludeSignerName(boolean includeSignerName) {
		this.includeSignerName = includeSignerName;
	}

}
