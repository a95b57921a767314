/*
 * Looks up an extension by OID, or returns all extensions as an array.
 */
package de.obvara.security.signature.policy;

public interface IExtensionSupport {
    IExtension getExtension(String oid);

    IExtension[] getExtensions();

}
