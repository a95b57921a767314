package de.obvara.aaa.resource;

/**
 * A resource to grant operations to users.
 *
 */
public abstract class Resource implements IResource {
}
