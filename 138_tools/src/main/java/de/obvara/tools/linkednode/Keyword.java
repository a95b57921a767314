package de.obvara.tools.linkednode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A keyword of a linked item: a value within a domain (e.g. "author=Smith"). The text form of a
 * list of keywords has one keyword per line or separated by ";", each "domain=value" (or a
 * value alone, in the empty domain).
 */
public class Keyword {

	/**
	 * The keywords of <code>text</code>.
	 */
	public static List<Keyword> parseKeywords(String text) {
		List<Keyword> result = new ArrayList<>();
		if (text == null) {
			return result;
		}
		// Runs of ";", CR and LF separate keywords, so "a=1;b=2\n\nc" gives three keywords; blank
		// parts are skipped.
		for (String part : text.split("[;\\r\\n]+")) { //$NON-NLS-1$
			String tmp = part.trim();
			if (tmp.isEmpty()) {
				continue;
			}
			// Only the first "=" splits, so "url=a=b" gives domain "url" and value "a=b".
			int index = tmp.indexOf('=');
			if (index < 0) {
				result.add(new Keyword("", tmp)); //$NON-NLS-1$
			} else {
				result.add(new Keyword(tmp.substring(0, index).trim(), tmp.substring(index + 1).trim()));
			}
		}
		return result;
	}

	private final String domain;

	private final String value;

	public Keyword(String domain, String value) {
		super();
		// Nulls become empty strings, so equals, hashCode and toString never meet null.
		this.domain = domain == null ? "" : domain; //$NON-NLS-1$
		this.value = value == null ? "" : value; //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Keyword)) {
			return false;
		}
		Keyword other = (Keyword) obj;
		return domain.equals(other.domain) && value.equals(other.value);
	}

	public String getDomain() {
		return domain;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(domain, value);
	}

	/**
	 * "domain=value", or the value alone in the empty domain.
	 */
	@Override
	public String toString() {
		// This is the form parseKeywords reads.
		return domain.isEmpty() ? value : domain + "=" + value; //$NON-NLS-1$
	}
}
