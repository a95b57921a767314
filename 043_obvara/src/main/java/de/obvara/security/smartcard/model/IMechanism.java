/*
 * Describes a cryptographic mechanism a card key offers: id, operation string, algorithm id and
 * numeric reference, preferred hash names, input and output encodings and a security environment
 * number.
 */
package de.obvara.security.smartcard.model;

import java.util.List;

@SuppressWarnings("nls")
public interface IMechanism {
	public static final String OP_ANY = "ANY";
	public static final String OP_DST = "DST";
	public static final String OP_CT = "CT";
	public static final String OP_AT = "AT";

	public String getAlgorithmId();

	public int getAlgorithmRef();

	public List<String> getHashAlgorithmNames();

	public String getId();

	public String getInputEncodingAlgorithmName();

	public String getOperation();

	public String getOutputEncodingAlgorithmName();

	public int getSecurityEnvironment();

}
