package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocatorSupport;

/**
 * This interface defines the contract for objects holding the original data
 * after a decryption operation in the {@link ISecurityApplication}
 * 
 * 
 */
public interface IDecryptedData extends ILocatorSupport {
}
