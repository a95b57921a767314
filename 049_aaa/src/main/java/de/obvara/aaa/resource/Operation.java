package de.obvara.aaa.resource;

/**
 * A operation the user may be allowed to execute.
 *
 */
public abstract class Operation implements IOperation {
}
