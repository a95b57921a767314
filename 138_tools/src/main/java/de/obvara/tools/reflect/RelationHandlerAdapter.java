package de.obvara.tools.reflect;

/**
 * An {@link IRelationHandler} that relates nothing and changes nothing; subclasses override what
 * they support.
 */
public class RelationHandlerAdapter<H, V> implements IRelationHandler<H, V> {

	public RelationHandlerAdapter() {
		super();
	}

	@Override
	public V[] get(final H host) {
		// Returns null rather than an empty array.
		return null;
	}

	@Override
	public V insert(final H host, final V newValue) {
		return null;
	}

	@Override
	public V remove(final H host, final V oldValue) {
		return null;
	}

	@Override
	public V update(final H host, final V oldValue, final V newValue) {
		// Update accepts the new value unchanged, while insert and remove return null.
		return newValue;
	}
}
