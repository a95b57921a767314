package de.obvara.tools.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of name aliases of the process: an alias stands for another (canonical) name.
 */
public class Aliases {

	private static final Aliases Active = new Aliases();

	/**
	 * The registry in use.
	 */
	public static Aliases get() {
		return Active;
	}

	/**
	 * ConcurrentHashMap rejects null keys and values, so a null alias throws in put and remove.
	 */
	private final Map<String, String> aliases = new ConcurrentHashMap<String, String>();

	protected Aliases() {
		super();
	}

	/**
	 * Let <code>alias</code> stand for <code>name</code> (a null name removes the alias).
	 */
	public void put(final String alias, final String name) {
		if (name == null) {
			aliases.remove(alias);
		} else {
			aliases.put(alias, name);
		}
	}

	/**
	 * Remove the alias <code>alias</code>.
	 */
	public void remove(final String alias) {
		aliases.remove(alias);
	}

	/**
	 * The name <code>name</code> stands for: the target of an alias (followed through chains of
	 * aliases), else <code>name</code> itself.
	 */
	public String resolve(final String name) {
		if (name == null) {
			return null;
		}
		String result = name;
		// At most 16 steps, so a cycle ends: with a->b and b->a, resolve("a") gives "a".
		for (int i = 0; i < 16; i++) {
			String target = aliases.get(result);
			// An alias of itself ends the chain.
			if (target == null || target.equals(result)) {
				break;
			}
			result = target;
		}
		return result;
	}
}
