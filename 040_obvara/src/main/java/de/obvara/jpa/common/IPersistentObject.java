package de.obvara.jpa.common;

/**
 * A simple tracking interface for
 * {@link jakarta.persistence.EntityManager} managed persistent objects.
 * <p>
 * Is is used in a number of utility classes to treat/analyze/process
 * persistence objects generally.
 * 
 */
public interface IPersistentObject {

	/**
	 * Called to give the receiver a chance to transform temporary (non jpa)
	 * state into persistent state.
	 * <p>
	 * The receiver should run checks on its associations to update jpa (not
	 * jpa) state aligned.
	 * 
	 * @see #hasUndeclaredAssociations()
	 */
	void checkUndeclaredAssociations();

	/**
	 * The primary key of the object.
	 * <p>
	 * Must be unique for the class. Null for a transient object instance.
	 * 
	 * @return The primary key for the instance
	 */
	Object getPrimaryKey();

	/**
	 * This method must be true if the instance uses non jpa-managed
	 * associations (e.g. attached entities) that have to be checked before
	 * persisting this instance.
	 */
	boolean hasUndeclaredAssociations();

	/**
	 * True if this instance has changed since its load from persistent storage.
	 * 
	 * @return True if this instance has changed since its load from persistent
	 *         storage
	 */
	boolean isDirty();

	/**
	 * True if this instance is loaded and/or consistent with persistent
	 * storage.
	 * 
	 * @return True if this instance is loaded and/or consistent with persistent
	 *         storage
	 */
	boolean isPersistent();

	/**
	 * The instance reset it's dirty flag. This method is only be invoked after
	 * a successful load from persistent storage.
	 */
	void resetDirty();

}
