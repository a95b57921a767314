package de.obvara.security.smartcard.card;

import java.util.regex.Pattern;

/**
 * Accepts card terminals whose name matches a regular expression (whole name).
 */
public class RegexCardTerminalFilter implements ICardTerminalFilter {

	/**
	 * An invalid expression throws PatternSyntaxException here, not later in accept.
	 */
	public static RegexCardTerminalFilter create(String regex) {
		return new RegexCardTerminalFilter(Pattern.compile(regex));
	}

	private final Pattern pattern;

	public RegexCardTerminalFilter(Pattern pattern) {
		this.pattern = pattern;
	}

	@Override
	public boolean accept(ICardTerminal cardTerminal) {
		String name = cardTerminal.getName();
		// matches requires the whole name to match, not just a part of it.
		return name != null && pattern.matcher(name).matches();
	}

	public Pattern getPattern() {
		return pattern;
	}

	@Override
	public String toString() {
		return "card terminal name matches " + pattern.pattern(); //$NON-NLS-1$
	}
}
