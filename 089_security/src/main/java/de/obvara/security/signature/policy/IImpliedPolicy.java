package de.obvara.security.signature.policy;

/**
 * Interface of an implied policy.
 *
 */
public interface IImpliedPolicy extends IPolicyReference {

}
