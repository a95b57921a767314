package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * The text form of {@link X509CertificateSelector}s. A selector is a list of criteria
 * <code>name="value"</code> separated by ';', for example
 * <code>issuer="CN=Test CA, O=Test";serialnumber="4711"</code>; the names are those of the
 * selector's configuration: subject, issuer, serialnumber (decimal), usage and alias. Values are
 * enclosed in double quotes, inside them '\' escapes the next character; a value without quotes
 * ends at the next ';' or '|'. A list of selectors is separated by '|'.
 */
public class X509CertificateSelectorSerializer {

	/**
	 * The only criterion names parse accepts; any other name is rejected with an IOException, and
	 * serialize writes only these names.
	 */
	private static final String[] NAMES = { "subject", "issuer", "serialnumber", "usage", "alias" };

	public X509CertificateSelectorSerializer() {
		super();
	}

	/**
	 * A null value writes nothing. Only '"' and '\' get a backslash, so parse reads the value back
	 * unchanged, for example a"b becomes "a\"b".
	 */
	protected void appendCriterion(StringBuilder sb, String name, String value) {
		if (value == null) {
			return;
		}
		// Writes ';' only between criteria of one selector, never at the start or right after the
		// '|' that begins the next selector.
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '|') {
			sb.append(';');
		}
		sb.append(name).append("=\"");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		sb.append('"');
	}

	/**
	 * Parse one selector.
	 * 
	 * @throws IOException
	 *             if the text is no selector
	 */
	public X509CertificateSelector deserialize(String text) throws IOException {
		List<Map<String, String>> selectors = parse(text);
		// Zero selectors fail here too, so null, empty or separator-only text is rejected.
		if (selectors.size() != 1) {
			throw new IOException("expected one certificate selector in '" + text + "'");
		}
		return toSelector(selectors.get(0));
	}

	/**
	 * Parse a list of selectors.
	 * 
	 * @throws IOException
	 *             if the text is no list of selectors
	 */
	public List<IX509CertificateSelector> deserializeList(String text) throws IOException {
		List<IX509CertificateSelector> result = new ArrayList<IX509CertificateSelector>();
		for (Map<String, String> criteria : parse(text)) {
			result.add(toSelector(criteria));
		}
		return result;
	}

	/**
	 * The criteria of each selector in the text, in order; an empty text has none.
	 */
	protected List<Map<String, String>> parse(String text) throws IOException {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		if (text == null) {
			return result;
		}
		Map<String, String> current = new LinkedHashMap<String, String>();
		int i = 0;
		int length = text.length();
		while (i < length) {
			char c = text.charAt(i);
			// Blanks and stray ';' between criteria are skipped, so ";;issuer=x" parses.
			if (Character.isWhitespace(c) || c == ';') {
				i++;
				continue;
			}
			if (c == '|') {
				// An empty selector, as between "||", is dropped rather than kept as an empty map.
				if (!current.isEmpty()) {
					result.add(current);
				}
				current = new LinkedHashMap<String, String>();
				i++;
				continue;
			}
			int eq = text.indexOf('=', i);
			if (eq < 0) {
				throw new IOException("missing '=' in certificate selector '" + text + "'");
			}
			// The name is lowercased, so "Issuer" and "issuer" are the same criterion.
			String name = text.substring(i, eq).trim().toLowerCase();
			if (!isKnownName(name)) {
				throw new IOException("unknown criterion '" + name + "' in certificate selector '" + text + "'");
			}
			i = eq + 1;
			while (i < length && Character.isWhitespace(text.charAt(i))) {
				i++;
			}
			StringBuilder value = new StringBuilder();
			if (i < length && text.charAt(i) == '"') {
				i++;
				boolean closed = false;
				while (i < length) {
					c = text.charAt(i++);
					// A backslash at the very end of the text is kept as a plain character, and
					// the value then counts as unterminated.
					if (c == '\\' && i < length) {
						value.append(text.charAt(i++));
					} else if (c == '"') {
						closed = true;
						break;
					} else {
						value.append(c);
					}
				}
				if (!closed) {
					throw new IOException("unterminated value in certificate selector '" + text + "'");
				}
			} else {
				// An unquoted value can't contain ';' or '|'. The separator is left for the outer
				// loop.
				while (i < length && text.charAt(i) != ';' && text.charAt(i) != '|') {
					value.append(text.charAt(i++));
				}
			}
			// The value is trimmed even when quoted, so blanks at its ends are lost. A repeated
			// name overwrites the earlier value but keeps its first position.
			current.put(name, value.toString().trim());
		}
		// The last selector has no trailing '|'.
		if (!current.isEmpty()) {
			result.add(current);
		}
		return result;
	}

	protected boolean isKnownName(String name) {
		for (String known : NAMES) {
			if (known.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The text form of the selector.
	 */
	public String serialize(IX509CertificateSelector selector) throws IOException {
		StringBuilder sb = new StringBuilder();
		serialize(sb, selector);
		return sb.toString();
	}

	/**
	 * The text form of the list of selectors.
	 */
	public String serialize(List<? extends IX509CertificateSelector> selectors) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (IX509CertificateSelector selector : selectors) {
			// '|' goes only between selectors, never first or last.
			if (sb.length() > 0) {
				sb.append('|');
			}
			serialize(sb, selector);
		}
		return sb.toString();
	}

	protected void serialize(StringBuilder sb, IX509CertificateSelector selector) {
		X500Principal subject = selector.getSubject();
		appendCriterion(sb, "subject", subject == null ? null : subject.toString());
		X500Principal issuer = selector.getIssuer();
		appendCriterion(sb, "issuer", issuer == null ? null : issuer.toString());
		BigInteger serial = selector.getSerialNumber();
		appendCriterion(sb, "serialnumber", serial == null ? null : serial.toString());
		// Only X509CertificateSelector carries a usage, so other selectors never write one.
		if (selector instanceof X509CertificateSelector) {
			CertificateUsageFilter usage = ((X509CertificateSelector) selector).getCertificateUsageFilter();
			// a usage without name ("unknown") can not be read back and is left out
			if (usage != null && !"unknown".equals(usage.getName())) {
				appendCriterion(sb, "usage", usage.getName());
			}
		}
		appendCriterion(sb, "alias", selector.getAlias());
	}

	/**
	 * Translate a selector into an expression over the properties of a principal
	 * ("principal.subject", "principal.issuer", "principal.serialNumber"), as used by principal
	 * queries. Usage and alias have no counterpart there and are left out.
	 * 
	 * @return The expression, empty if the selector has no usable criteria
	 * @throws IOException
	 *             if the text is no selector
	 */
	public String toJavaScript(String text) throws IOException {
		// Criteria of one selector are joined by " and ", selectors by " or ". For example,
		// issuer="CN=A";serialnumber="0010" gives (principal.issuer == 'CN=A' and
		// principal.serialNumber == '10').
		List<Map<String, String>> selectors = parse(text);
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> criteria : selectors) {
			StringBuilder term = new StringBuilder();
			for (Map.Entry<String, String> entry : criteria.entrySet()) {
				String property;
				String value = entry.getValue();
				if ("subject".equals(entry.getKey())) {
					property = "principal.subject";
					// The name is rewritten into X500Principal's string form, and an unparsable
					// name fails with IOException.
					value = toPrincipalString(value);
				} else if ("issuer".equals(entry.getKey())) {
					property = "principal.issuer";
					value = toPrincipalString(value);
				} else if ("serialnumber".equals(entry.getKey())) {
					property = "principal.serialNumber";
					try {
						value = new BigInteger(value).toString();
					} catch (NumberFormatException e) {
						throw new IOException("invalid serial number '" + value + "'");
					}
				} else {
					continue;
				}
				if (term.length() > 0) {
					term.append(" and ");
				}
				// A single quote is doubled, so O'Neil is written 'O''Neil'.
				term.append(property).append(" == '").append(value.replace("'", "''")).append('\'');
			}
			// A selector with only usage or alias adds nothing, so no empty "()" term appears.
			if (term.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(" or ");
			}
			sb.append('(').append(term).append(')');
		}
		return sb.toString();
	}

	protected String toPrincipalString(String name) throws IOException {
		try {
			return new X500Principal(name).toString();
		} catch (IllegalArgumentException e) {
			throw new IOException("invalid name '" + name + "'");
		}
	}

	/**
	 * Each criterion is passed as a string under its lowercased name. A creation failure becomes
	 * an IOException that keeps the cause.
	 */
	protected X509CertificateSelector toSelector(Map<String, String> criteria) throws IOException {
		IArgs args = Args.create();
		for (Map.Entry<String, String> entry : criteria.entrySet()) {
			args.put(entry.getKey(), entry.getValue());
		}
		try {
			return X509CertificateSelector.createFrom(args);
		} catch (ObjectCreationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

}
