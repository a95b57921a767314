/*
 * Marks a container entry that exposes a timestamp token through getTimestamp.
 */
package de.obvara.security.signature;

import de.obvara.security.timestamp.ITimestampToken;

public interface ITimestampEntry extends ISignatureContainerEntry {

	ITimestampToken getTimestamp();

}
