package de.obvara.security.audit.v2.core;

import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.Singleton;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Configuration and factory for audit sessions.
 * <p>
 * The audit facility is used to persist a normalized transactional log of
 * statements with common appendices like timestamp, message digest etc. A
 * session is used to transmit an initiating initialization vector for a message
 * digest, receive the sequence number of a statement record, update message
 * digests etc.
 * <p>
 * {@link IAuditSessionKeyProvider} is used to provide a randomly chosen session
 * key.
 * 
 */
@Singleton
public class Audit implements IElementConfigurable, IElementSerializable {

	/**
	 * Default tick source: wall-clock milliseconds. The tick is hashed into every entry, so the
	 * validator only reuses the stored value.
	 */
	public static class MillisTickProvider implements IAuditTickProvider {
		@Override
		public long getTick() {
			return System.currentTimeMillis();
		}
	}

	/**
	 * Default key source: 32 fresh random bytes per createSession() call. These bytes become the
	 * HMAC key of that session.
	 */
	public static class RandomSessionKeyProvider implements
			IAuditSessionKeyProvider {
		@Override
		public byte[] getSessionKey() {
			return ByteArrayTools.createRandomBytes(32);
		}
	}

	public static Audit createNew() {
		return new Audit();
	}

	public static Audit createNew(IAuditProtocol protocol) {
		return new Audit(protocol);
	}

	/**
	 * One process-wide session slot, read and written under the class monitor. createSession()
	 * does not fill it; callers must call set() themselves.
	 */
	private static IAuditSession ACTIVE;

	synchronized public static IAuditSession get() {
		return ACTIVE;
	}

	synchronized public static void set(IAuditSession active) {
		ACTIVE = active;
	}

	/**
	 * In minutes; open() schedules heartbeats only when the value is greater than 0, so the
	 * default -1 means none.
	 */
	private int heartbeatInterval = -1;

	/**
	 * In minutes; open() schedules signing only when the value is greater than 0, so the default
	 * -1 means none.
	 */
	private int signInterval = -1;

	private ScheduledExecutorService executor;

	private String hashAlgorithmName = "SHA-256";

	/**
	 * This name is used both for Mac.getInstance and for the key spec in createSessionMac.
	 */
	private String hmacAlgorithmName = "HmacSHA1";

	private IAuditTickProvider tickProvider = new MillisTickProvider();

	private IAuditSessionKeyProvider sessionKeyProvider = new RandomSessionKeyProvider();

	private IAuditSignatureProvider signatureProvider = null;

	private final IAuditProtocol protocol;

	private IAuditSessionKeyCodec sessionKeyCodec = new PlainSessionKeyCodec();

	public Audit() {
		this(new AuditV2Protocol());
	}

	public Audit(IAuditProtocol protocol) {
		this.protocol = protocol;
		// A single daemon thread runs the heartbeat and sign tasks of every session of this Audit.
		// A slow task delays all the others, and the thread does not keep the JVM alive.
		this.executor = new ScheduledThreadPoolExecutor(1,
				ThreadTools.newThreadFactoryDaemon("audit heartbeat"));
	}

	/**
	 * Load a configuration element.
	 * 
	 * @param element
	 *            The configuration element.
	 * @throws ConfigurationException
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		// this one is for compatibility with old configuration data
		String defaultHashAlgorithmName = element.attributeValue(
				"digestAlgorithm", getHashAlgorithmName());
		// "hashAlgorithm" wins over the legacy "digestAlgorithm". That one in turn falls back to
		// the value already set.
		setHashAlgorithmName(element.attributeValue("hashAlgorithm",
				defaultHashAlgorithmName));
		setHmacAlgorithmName(element.attributeValue("hmacAlgorithm",
				getHmacAlgorithmName()));
	}

	/**
	 * Create a new audit session.
	 */
	public IAuditSession createSession() throws AuditException {
		// A fresh chain: no previous digest and sequence 0, so the first entry's digest has no
		// prefix.
		return new AuditSession(this, getSessionKeyProvider().getSessionKey(),
				null, 0);
	}

	/**
	 * Create a new audit session.
	 */
	public IAuditSession createSession(byte[] sessionKey,
			IDigest previousDigest, int sequenceNumber) throws AuditException {
		// Resumes an existing chain. Pass the last digest and the next sequence number; null and 0
		// start a new chain.
		return new AuditSession(this, sessionKey, previousDigest,
				sequenceNumber);
	}

	/**
	 * Create a new HMAC object.
	 * 
	 * @return A new HMAC object.
	 * @throws GeneralSecurityException
	 */
	protected Mac createSessionMac(byte[] key) throws GeneralSecurityException {
		// An unknown name or an unusable key throws here. AuditSession wraps this as
		// AuditException.
		Mac mac = Mac.getInstance(getHmacAlgorithmName());
		SecretKeySpec secret = new SecretKeySpec(key, getHmacAlgorithmName());
		mac.init(secret);
		return mac;
	}

	/**
	 * Create a new {@link IDigester} renewing the digest state.
	 * 
	 * @return A new {@link IDigester} object.
	 * @throws NoSuchAlgorithmException
	 */
	protected IDigester createSessionMessageDigest()
			throws NoSuchAlgorithmException {
		// A new digester per session, because each session resets it and reuses it for every
		// entry.
		return DigestTools.createDigester(getHashAlgorithmName());
	}

	/**
	 * @return Returns the executor.
	 */
	protected ScheduledExecutorService getExecutor() {
		return executor;
	}

	/**
	 * @return Returns the hashAlgorithmName.
	 */
	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	/**
	 * @return Returns the heartbeatInterval.
	 */
	public int getHeartbeatInterval() {
		return heartbeatInterval;
	}

	/**
	 * @return Returns the hmacAlgorithmName.
	 */
	public String getHmacAlgorithmName() {
		return hmacAlgorithmName;
	}

	/**
	 * @return Returns the protocol.
	 */
	public IAuditProtocol getProtocol() {
		return protocol;
	}

	public IAuditSessionKeyCodec getSessionKeyCodec() {
		return sessionKeyCodec;
	}

	public IAuditSessionKeyProvider getSessionKeyProvider() {
		return sessionKeyProvider;
	}

	public IAuditSignatureProvider getSignatureProvider() {
		return signatureProvider;
	}

	/**
	 * @return The signInterval.
	 */
	public int getSignInterval() {
		return signInterval;
	}

	public IAuditTickProvider getTickProvider() {
		return tickProvider;
	}

	/**
	 * Persist configuration.
	 * 
	 * @param element
	 *            The configuration element.
	 * @throws ElementSerializationException
	 */
	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// Only the two algorithm names are persisted, and always under "hashAlgorithm", never
		// under the legacy "digestAlgorithm".
		element.setAttributeValue("hashAlgorithm", getHashAlgorithmName());
		element.setAttributeValue("hmacAlgorithm", getHmacAlgorithmName());
	}

	/**
	 * @param hashAlgorithmName
	 *            The hashAlgorithmName to set.
	 */
	public void setHashAlgorithmName(String hashAlgorithmName) {
		this.hashAlgorithmName = hashAlgorithmName;
	}

	/**
	 * Send a heartbeat entry every heartbeatDelay minutes.
	 * 
	 * @param heartbeatDelay
	 *            The heartbeatInterval to set in min; 0 or less denotes no
	 *            heartbeat
	 */
	public void setHeartbeatInterval(int heartbeatDelay) {
		// Read only when a session calls open(). A change here does not affect sessions already
		// scheduled.
		this.heartbeatInterval = heartbeatDelay;
	}

	/**
	 * @param value
	 *            The hmacAlgorithmName to set.
	 */
	public void setHmacAlgorithmName(String value) {
		this.hmacAlgorithmName = value;
	}

	public void setSessionKeyCodec(IAuditSessionKeyCodec sessionKeyEncoder) {
		this.sessionKeyCodec = sessionKeyEncoder;
	}

	public void setSessionKeyProvider(IAuditSessionKeyProvider provider) {
		this.sessionKeyProvider = provider;
	}

	/**
	 * With null, sign() returns null and writes no entry.
	 */
	public void setSignatureProvider(IAuditSignatureProvider provider) {
		this.signatureProvider = provider;
	}

	/**
	 * Send a signature every signInterval minutes.
	 * 
	 * @param signInterval
	 *            in min; 0 or less denotes no signature
	 */
	public void setSignInterval(int signInterval) {
		this.signInterval = signInterval;
	}

	public void setTickProvider(IAuditTickProvider tickProvider) {
		this.tickProvider = tickProvider;
	}

}
