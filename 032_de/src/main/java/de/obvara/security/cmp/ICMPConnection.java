/*
 * Sends one CMP request message and returns the response message, with open and close around its
 * use.
 */
package de.obvara.security.cmp;

import java.io.IOException;

import org.bouncycastle.asn1.cmp.PKIMessage;

public interface ICMPConnection {

	public void close() throws IOException;

	public void open() throws IOException;

	public PKIMessage send(PKIMessage request) throws CMPException, IOException;

}
