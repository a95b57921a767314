package de.obvara.security.timestamp;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Extension;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * Decoded content of an RFC 3161 timestamp token info. The three accuracy parts are separate
 * fields; the total accuracy is their sum. For example, 1 second plus 500 milliseconds gives 1.5
 * s. Optional values may be null when absent.
 */
public interface ITimestampInfo extends X509Extension {

	/**
	 * 
	 * @return Time accuracy in microseconds attribute value (if available)
	 */
	public BigInteger getAccuracyMicros();

	/**
	 * 
	 * @return Time accuracy in milliseconds attribute value (if available)
	 */
	public BigInteger getAccuracyMillis();

	/**
	 * 
	 * @return Time accuracy in seconds attribute value (if available)
	 */
	public BigInteger getAccuracySeconds();

	/**
	 * Encoded representation of the timestamp info.
	 *
	 * @return Encoded representation of the timestamp info
	 * @throws IOException
	 *             if a problem occurs during encoding
	 */
	public byte[] getEncoded() throws IOException;

	/**
	 * 
	 * @return Generation date of timestamp as per timestamp info
	 *         {@code genTime}
	 */
	public Date getGenTime();

	/**
	 * 
	 * @return Name of algorithm for the message imprint in the timestamp info
	 */
	public String getMessageImprintAlgorithmName();

	/**
	 * 
	 * @return Object identifier (OID) of algorithm for the message imprint in the timestamp info
	 */
	public String getMessageImprintAlgorithmOID();

	/**
	 * 
	 * @return Parameters for the algorithm of the message imprint in the timestamp info
	 */
	public byte[] getMessageImprintAlgorithmParams();

	/**
	 * 
	 * @return Content of timestamped hash value in the timestamp info
	 */
	public byte[] getMessageImprintHash();

	/**
	 * 
	 * @return Nonce in timestamp info (if available)
	 */
	public BigInteger getNonce();

	/**
	 * 
	 * @return Whether timestamps are ordered
	 */
	public Boolean getOrdering();

	/**
	 * @return Object identifier (OID) of the applied timestamp policy according to the timestamp info
	 */
	public String getPolicy();

	/**
	 * @return Serial number attribute value according to the timestamp info
	 */
	public BigInteger getSerialNumber();

	/**
	 * @return TSA for which this timestamp info has been generated according to the timestamp info
	 */
	public X500Principal getTsa();

}
