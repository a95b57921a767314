package de.obvara.tools.component;

/**
 * An object that is told when its construction and its creation are complete (both before it is
 * configured).
 */
public interface IInitializeable {

	/**
	 * Called right after the constructor, before the object is configured.
	 */
	default public void initializeAfterConstruction() {
	}

	/**
	 * Called after the object is created and has its context, before it is configured.
	 */
	default public void initializeAfterCreation() {
	}

}
