package de.obvara.security.audit.v2.core;

import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.crypto.Mac;

/**
 * A user context for the audit facility.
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
public class AuditSession implements IAuditSession {

	/**
	 * Only AuditException is caught. Any other exception ends later runs, because
	 * ScheduledExecutorService suppresses further executions of a task once it fails.
	 */
	private final Runnable heartbeatRunner = new Runnable() {
		@Override
		public void run() {
			try {
				heartbeat();
			} catch (AuditException e) {
				// errors in the scheduled heartbeat are ignored
			}
		}
	};

	private final Runnable signRunner = new Runnable() {
		@Override
		public void run() {
			try {
				sign();
			} catch (AuditException e) {
				// errors in the scheduled signature are ignored
			}
		}
	};

	/** a lock object to use for synchronization */
	private final Object lock = new Object();

	private final Audit audit;

	private final byte[] sessionKey;

	private int sequenceNumber;

	private final Mac mac;

	private final IDigester digester;

	private IDigest previousDigest;

	/**
	 * Copy-on-write lets consumers register from any thread while trigger() iterates.
	 */
	private final List<Consumer<IAuditEntry>> consumers = new CopyOnWriteArrayList<>();

	private Future<?> heartbeatFuture;

	private Future<?> signFuture;

	/**
	 * Starts false, so log, heartbeat and sign already write entries before open().
	 */
	private boolean closed = false;

	/**
	 * create a new session.
	 * 
	 * @param sequenceNumber
	 * @param previousDigest
	 * 
	 * @throws AuditException
	 */
	protected AuditSession(Audit audit, byte[] sessionKey,
			IDigest previousDigest, int sequenceNumber) throws AuditException {
		this.audit = audit;
		this.sessionKey = sessionKey;
		try {
			// The Mac and the digester are per session and reused for every entry. Creation
			// failures surface as AuditException.
			this.mac = audit.createSessionMac(sessionKey);
			this.digester = audit.createSessionMessageDigest();
		} catch (Exception e) {
			throw new AuditException(e);
		}
		this.previousDigest = previousDigest;
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public IAuditEntry close() throws AuditException {
		// cancel(false) lets a heartbeat or sign run already in progress finish. Any such run must
		// wait for this lock and then sees closed.
		synchronized (lock) {
			if (heartbeatFuture != null) {
				heartbeatFuture.cancel(false);
				heartbeatFuture = null;
			}
			if (signFuture != null) {
				signFuture.cancel(false);
				signFuture = null;
			}
			// Set before the close entry is written. The close entry still goes through the
			// protocol, but log, heartbeat and sign return null afterwards.
			closed = true;
			AuditEntry entry = new AuditEntry();
			// The protocol sets command, tick, sequence number and seal, and advances the chain,
			// before consumers see the entry.
			getAudit().getProtocol().handleEntryClose(this, entry);
			trigger(entry);
			return entry;
		}
	}

	/**
	 * @return Returns the audit.
	 */
	public Audit getAudit() {
		return audit;
	}

	/**
	 * @return Returns the digest.
	 */
	protected IDigester getDigester() {
		return digester;
	}

	/**
	 * @return Returns the mac.
	 */
	protected Mac getMac() {
		return mac;
	}

	/**
	 * @return Returns the previousDigest.
	 */
	protected IDigest getPreviousDigest() {
		return previousDigest;
	}

	/**
	 * @return The current sequence number.
	 */
	protected int getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * @return A copy of the active session key.
	 */
	public byte[] getSessionKey() {
		// Callers get a copy. The held array still feeds getSessionKeyParams.
		return sessionKey.clone();
	}

	/**
	 * These params are embedded in the open entry. The validator rebuilds the HMAC key from them
	 * through the same codec.
	 */
	public Map getSessionKeyParams() throws AuditException {
		IAuditSessionKeyCodec codec = getAudit().getSessionKeyCodec();
		return codec.createSessionKeyParams(sessionKey);
	}

	/**
	 * Trigger an heartbeat.
	 * 
	 * @return The heartbeat entry, or null if the session is closed.
	 * @throws AuditException
	 */
	public IAuditEntry heartbeat() throws AuditException {
		synchronized (lock) {
			// isClosed() takes the same lock again, which Java monitors allow.
			if (isClosed()) {
				return null;
			}
			AuditEntry entry = new AuditEntry();
			getAudit().getProtocol().handleEntryHeartbeat(this, entry);
			trigger(entry);
			return entry;
		}
	}

	public boolean isClosed() {
		synchronized (lock) {
			return closed;
		}
	}

	/**
	 * Log a message.
	 * 
	 * @param message
	 *            The log message
	 * @return The log entry, or null if the session is closed.
	 * @throws AuditException
	 */
	@Override
	public IAuditEntry log(String message) throws AuditException {
		synchronized (lock) {
			if (isClosed()) {
				return null;
			}
			AuditEntry entry = new AuditEntry();
			entry.setAuditMessage(message);
			getAudit().getProtocol().handleEntryLog(this, entry);
			trigger(entry);
			return entry;
		}
	}

	@Override
	public void onEntry(Consumer<IAuditEntry> consumer) {
		this.consumers.add(consumer);
	}

	/**
	 * Start this session.
	 * 
	 * @return The open entry.
	 * @throws AuditException
	 */
	@Override
	public IAuditEntry open() throws AuditException {
		// The open entry is written before any task is scheduled, and both run under this lock. No
		// heartbeat or signature can therefore precede it.
		synchronized (lock) {
			AuditEntry entry = new AuditEntry();
			getAudit().getProtocol().handleEntryOpen(this, entry);
			trigger(entry);
			// activate heartbeat
			if (getAudit().getHeartbeatInterval() > 0) {
				// The interval is both the initial delay and the period. For example, 5 means the
				// first heartbeat comes 5 minutes after open, then one every 5 minutes.
				heartbeatFuture = getAudit().getExecutor()
						.scheduleAtFixedRate(heartbeatRunner,
								getAudit().getHeartbeatInterval(),
								getAudit().getHeartbeatInterval(),
								TimeUnit.MINUTES);
			}
			// activate signature
			if (getAudit().getSignInterval() > 0) {
				signFuture = getAudit()
						.getExecutor()
						.scheduleAtFixedRate(signRunner,
								getAudit().getSignInterval(),
								getAudit().getSignInterval(), TimeUnit.MINUTES);
			}
			// Reset at the end, so open() after close() makes the session usable again.
			closed = false;
			return entry;
		}
	}

	@Override
	public IAuditEntry sign() throws AuditException {
		synchronized (lock) {
			if (isClosed()) {
				return null;
			}
			// Without a provider there is no entry, and the sequence number does not advance.
			if (getAudit().getSignatureProvider() == null) {
				return null;
			}
			AuditEntry entry = new AuditEntry();
			getAudit().getProtocol().handleEntrySign(this, entry);
			trigger(entry);
			return entry;
		}
	}

	/**
	 * Runs on the caller's thread while the lock is held. A consumer that throws leaves the chain
	 * already advanced for that entry.
	 */
	protected void trigger(AuditEntry entry) {
		for (Consumer<IAuditEntry> consumer : consumers) {
			consumer.accept(entry);
		}
	}

	/**
	 * Called by the protocol after every seal. The digest becomes the chain link hashed before the
	 * next entry.
	 */
	protected void updateState(int newSequenceNumber, IDigest newDigest) {
		this.sequenceNumber = newSequenceNumber;
		this.previousDigest = newDigest;
	}

}
