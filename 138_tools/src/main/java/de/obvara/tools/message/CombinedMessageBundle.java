package de.obvara.tools.message;

import java.util.Set;
import java.util.TreeSet;

/**
 * A message bundle that looks up each code in a first bundle and then in a second one.
 */
public class CombinedMessageBundle extends CommonMessageBundle {

	private final IMessageBundle first;

	private final IMessageBundle second;

	public CombinedMessageBundle(final IMessageBundle first, final IMessageBundle second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public Set<String> getCodes() {
		// The TreeSet gives the union sorted, with a code present in both bundles listed once.
		Set<String> codes = new TreeSet<String>(first.getCodes());
		codes.addAll(second.getCodes());
		return codes;
	}

	@Override
	public String getName() {
		return first.getName();
	}

	@Override
	public String getPattern(final String code) {
		String pattern = first.getPattern(code);
		// An entry of the first bundle hides the same code in the second; only a missing entry
		// (null) falls through.
		if (pattern != null) {
			return pattern;
		}
		return second.getPattern(code);
	}
}
