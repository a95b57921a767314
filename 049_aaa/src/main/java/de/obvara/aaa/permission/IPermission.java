package de.obvara.aaa.permission;

/**
 * A marker interface for permission implementations.
 *
 */
public interface IPermission {
}
