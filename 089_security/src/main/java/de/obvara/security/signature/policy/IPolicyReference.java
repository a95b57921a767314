package de.obvara.security.signature.policy;

/**
 * A form of how a policy is referenced.
 * 
 */
public interface IPolicyReference {
}
