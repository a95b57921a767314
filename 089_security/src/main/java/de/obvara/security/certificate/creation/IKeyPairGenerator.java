/*
 * Strategy for producing a key pair that may fail with GeneralSecurityException;
 * ECKeyPairGenerator implements it.
 */
package de.obvara.security.certificate.creation;

import java.security.GeneralSecurityException;
import java.security.KeyPair;

public interface IKeyPairGenerator {
	
	KeyPair generateKeyPair() throws GeneralSecurityException;

}
