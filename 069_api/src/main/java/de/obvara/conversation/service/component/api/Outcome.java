/*
 * Defines the three outcomes a conversation step can end with and turns loosely typed values into
 * them.
 */
package de.obvara.conversation.service.component.api;

import de.obvara.tools.string.StringTools;

public enum Outcome {
	/**
	 * <code>cancel</code>
	 */
	cancel, /**
	 * <code>fail</code>
	 */
	fail, /**
	 * <code>ok</code>
	 */
	ok;

	/**
	 * Null and empty strings give null; other strings are lowercased first, so "OK" yields ok,
	 * while an unknown name or any other type throws IllegalArgumentException.
	 */
	static public Outcome create(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Outcome cast) {
			return cast;
		}
		if (value instanceof String string) {
			if (StringTools.isEmpty(string)) {
				return null;
			}
			return Outcome.valueOf(string.toLowerCase());
		}
		throw new IllegalArgumentException("'" + value + "' not a valid outcome");
	}

	public boolean isCancel() {
		return this == cancel;
	}

	public boolean isFail() {
		return this == fail;
	}

	public boolean isOk() {
		return this == ok;
	}

}
