package de.obvara.security.app.key;

import de.obvara.security.app.ISecurityApplication;

/**
 * A security application that manages the keys of a device.
 */
public interface IKeyManager extends ISecurityApplication {

}
