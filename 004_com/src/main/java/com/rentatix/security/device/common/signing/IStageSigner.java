/*
 * Declares no members of its own; it only narrows ISigner to a distinct type.
 */
package com.rentatix.security.device.common.signing;

import de.obvara.security.app.signature.ISigner;

public interface IStageSigner extends ISigner {

}
