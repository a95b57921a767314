package de.obvara.tools.pool;

/**
 * A pool of resources (for example security applications) shared by several
 * clients. The type marks pool objects; the concrete pools define their
 * operations.
 */
public interface IPool {
}
