/*
 * Renders a certificate's signer name, subject, issuer and signing date as text by feeding string
 * fragments to a document parser. parseText drives the flow. It writes the subject's common name
 * as a header at 1.2 times the base font size, then switches back to the base size for the subject
 * name, issuer name and date sections. Each section is written only when its include flag is set,
 * and all flags start false. The combined result of the earlier sections decides whether a later
 * section is preceded by line breaks.
 */
package de.obvara.pdf.signature.appearance;

import de.obvara.pdf.design.shape.Text;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.security.certificate.info.IPublicKeyInfo;
import de.obvara.security.certificate.info.X500SimpleName;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.List;
import java.util.Objects;

/**
 * A standard representation for certificate details in a pdf signature
 * appearance.
 * 
 */
public class CertificateText extends Text {

	/**
	 * Builds a new formatter on each call, using the date pattern from the package message bundle.
	 */
	private static final DateTimeFormatter createDateFormatter() {
		return new DateTimeFormatterBuilder().appendPattern(
				PACKAGE.Messages.getString("CertificateAppearanceCreator.DateFormat"))
				.toFormatter();
	}

	/**
	 * Fixed order in which name attributes are printed; attributes absent from a name are skipped.
	 */
	private static List<String> INFO_KEYS = List.of("CN", "T", "EMAILADDRESS",
			"C", "DC", "L", "OU", "O", "ST", "STREET", "UID");

	/**
	 * Not checked in the constructor, but it must be non-null when the date is included, because
	 * ZonedDateTime.of rejects null.
	 */
	private LocalDateTime date;

	private boolean includeDate;

	private boolean includeKeyInfoIssuer;

	private boolean includeKeyInfoSubject;

	private boolean includeSignerName;

	private IPublicKeyInfo keyInfo;

	/**
	 * Create a new {@link CertificateText} for the given key info and signing
	 * date.
	 * 
	 */
	public CertificateText(IPublicKeyInfo keyInfo, LocalDateTime date, IArgs args) {
		super();
		init(args);
		// Throws NullPointerException for a null key info, since every section except the date
		// reads it.
		this.keyInfo = Objects.requireNonNull(keyInfo);
		this.date = date;
	}

	protected boolean parseBodyDate(PDLAbstractDocumentParser parser,
			boolean newLine) throws IOException, PDLParseException {
		if (!includeDate) {
			return false;
		}
		// Two breaks leave an empty line between this section and the content above it.
		if (newLine) {
			parser.newLine(true);
			parser.newLine(true);
		}
		// The local date-time is placed in the system default zone so that zone-dependent pattern
		// letters can be formatted.
		String dateString = createDateFormatter().format(
				ZonedDateTime.of(date, ZoneId.systemDefault()));
		if (!StringTools.isEmpty(dateString)) {
			parser.parseFragment(new StringReader(PACKAGE.Messages
					.getString("CertificateAppearanceCreator.label.date")
					+ dateString));
		}
		// Returns true even when the formatted date is empty and nothing was written.
		return true;
	}

	protected boolean parseBodyIssuer(PDLAbstractDocumentParser parser,
			boolean newLine) throws IOException, PDLParseException {
		if (!includeKeyInfoIssuer) {
			return false;
		}
		if (newLine) {
			parser.newLine(true);
			parser.newLine(true);
		}
		parser.parseFragment(new StringReader(PACKAGE.Messages
				.getString("CertificateAppearanceCreator.label.issuer")));
		parseDn(parser, keyInfo.getIssuer());
		return true;
	}

	protected boolean parseBodySubject(PDLAbstractDocumentParser parser,
			boolean newLine) throws IOException, PDLParseException {
		if (!includeKeyInfoSubject) {
			return false;
		}
		// The subject gets only one break after the header, while issuer and date get two.
		if (newLine) {
			parser.newLine(true);
		}
		parser.parseFragment(new StringReader(PACKAGE.Messages
				.getString("CertificateAppearanceCreator.label.subject")));
		parseDn(parser, keyInfo.getSubject());
		return true;
	}

	protected void parseDn(PDLAbstractDocumentParser parser, X500SimpleName dn)
			throws IOException, PDLParseException {
		// Each attribute goes on its own line as key=value, for example a common name of Example
		// becomes CN=Example.
		for (String key : INFO_KEYS) {
			String value = dn.getByKey(key);
			if (!StringTools.isEmpty(value)) {
				parser.newLine(true);
				parser.parseFragment(new StringReader(key + "=" + value));
			}
		}
	}

	protected boolean parseHeader(PDLAbstractDocumentParser parser)
			throws IOException, PDLParseException {
		if (!includeSignerName) {
			return false;
		}
		String signerName = keyInfo.getSubject().getCommonName();
		// A missing common name still writes an empty header and counts as content.
		if (signerName == null) {
			signerName = "";
		}
		parser.parseFragment(new StringReader(signerName));
		return true;
	}

	@Override
	protected void parseText(PDLAbstractDocumentParser parser)
			throws IOException, PDLParseException {
		IPDLTextPad textPad = parser.getPad();
		float fontSize = getFontSize();
		// A font size of -1 means no size is set, so 10 is used; the header is then 10 * 1.2 = 12.
		if (fontSize == -1) {
			fontSize = 10f;
		}
		PDLTextFormat textFormat;
		// The current format is copied, changed and set back, rather than edited in place.
		textFormat = textPad.getTextFormat().copy();
		textFormat.setFontSize(fontSize * 1.2f);
		textPad.setTextFormat(textFormat);
		boolean hasContent = parseHeader(parser);
		// Flushed before the size changes, so the header fragment is handled with the larger
		// format.
		parser.flush();
		textFormat = textPad.getTextFormat().copy();
		textFormat.setFontSize(fontSize);
		textPad.setTextFormat(textFormat);
		// Accumulated with |=, so a section starts with breaks only if any earlier section
		// returned true.
		hasContent |= parseBodySubject(parser, hasContent);
		hasContent |= parseBodyIssuer(parser, hasContent);
		parseBodyDate(parser, hasContent);
		parser.close();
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
