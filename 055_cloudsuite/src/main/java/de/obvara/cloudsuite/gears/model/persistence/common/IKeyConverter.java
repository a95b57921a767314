package de.obvara.cloudsuite.gears.model.persistence.common;

/**
 * Convert a key object to another. This is used to give some freedom in what a
 * key really is, but to get a chance to unify it before presenting it to the
 * underlying {@link IEntityDao}
 */
public interface IKeyConverter {

	/**
	 * Implementations decide the unified key form; the result is what the DAO uses for its lookup.
	 */
	public Object convert(Object key);

}
