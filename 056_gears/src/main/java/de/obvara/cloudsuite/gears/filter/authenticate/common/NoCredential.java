package de.obvara.cloudsuite.gears.filter.authenticate.common;

import de.obvara.aaa.authenticate.api.ICredential;

/**
 * A dummy credential if no authentication should be performed
 * <p>
 * To enable this as the real authentication scheme use {@link NoCredentialExtractor}
 */
public class NoCredential implements ICredential {

}
