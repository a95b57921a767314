/*
 * Builds the hash-chained, HMAC-sealed records of the audit stream. Each handleEntry method sets
 * the command letter and, for open and sign entries, a JSON message. updateEntry then stamps the
 * tick and the session's current sequence number and seals the entry. Sealing hashes the previous
 * digest, command, sequence number, tick and message, stores sequence+1 and the new digest back
 * into the session, and returns the HMAC of that digest. acceptEntry runs the same sealing, so a
 * validating session advances exactly as the writing one did.
 */
package de.obvara.security.audit.v2.core;

import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.json.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AuditV2Protocol extends CommonProtocol {

	public static final char COMMAND_OPEN = 'O';
	public static final char COMMAND_DATA = 'D';
	public static final char COMMAND_HEARTBEAT = 'H';
	public static final char COMMAND_SIGN = 'S';
	public static final char COMMAND_CLOSE = 'C';

	public static final String V_2 = "2.0";

	private static final byte[] separator = new byte[] { ';' };

	public AuditV2Protocol() {
		super();
	}

	@Override
	public byte[] acceptEntry(AuditSession session, IAuditEntry entry)
			throws AuditException {
		return createSeal(session, entry);
	}

	protected IDigest createDigest(AuditSession session, IAuditEntry entry)
			throws AuditException {
		try {
			IDigester digest = session.getDigester();
			digest.reset();
			// A session created without a previous digest (the no-argument createSession, sequence
			// 0) starts the chain with no prefix. Every later entry hashes its predecessor's
			// digest first, so changing or dropping one entry changes all following digests.
			if (session.getPreviousDigest() != null) {
				digest.digestUpdate(new ByteArrayInputStream(session
						.getPreviousDigest().getBytes()));
				digest.digestUpdate(new ByteArrayInputStream(getSeparator()));
			}
			digest.digestUpdate(new ByteArrayInputStream(
					new byte[] { (byte) entry.getAuditCommand() }));
			digest.digestUpdate(new ByteArrayInputStream(getSeparator()));
			// The sequence number is hashed as 4 little-endian bytes and the tick as 8, e.g.
			// sequence 1 becomes 01 00 00 00.
			digest.digestUpdate(new ByteArrayInputStream(ByteArrayTools
					.toBytesLittleEndian(entry.getAuditSequenceNumber(), 4)));
			digest.digestUpdate(new ByteArrayInputStream(getSeparator()));
			digest.digestUpdate(new ByteArrayInputStream(ByteArrayTools
					.toBytesLittleEndian(entry.getAuditTick(), 8)));
			digest.digestUpdate(new ByteArrayInputStream(getSeparator()));
			digest.digestUpdate(new ByteArrayInputStream(entry
					.getAuditMessage().getBytes(StandardCharsets.UTF_8)));
			return digest.digestFinal();
		} catch (IOException e) {
			throw new AuditException(e);
		}
	}

	protected byte[] createSeal(AuditSession session, IAuditEntry entry)
			throws AuditException {
		IDigest digest = createDigest(session, entry);
		// Each call advances the session's sequence number and previous digest, so sealing the
		// same entry twice would throw the chain out of step with the stored entries.
		session.updateState(entry.getAuditSequenceNumber() + 1, digest);
		return createSignature(session, digest);
	}

	/**
	 * Create the HMAC of a digest.
	 * 
	 * @return The HMAC bytes.
	 */
	protected byte[] createSignature(AuditSession session, IDigest digest) {
		return session.getMac().doFinal(digest.getBytes());
	}

	protected byte[] getSeparator() {
		return separator;
	}

	protected String getVersion() {
		return V_2;
	}

	@Override
	public void handleEntryClose(AuditSession session, AuditEntry entry)
			throws AuditException {
		entry.setAuditCommand(COMMAND_CLOSE);
		updateEntry(session, entry);
	}

	@Override
	public void handleEntryHeartbeat(AuditSession session, AuditEntry entry)
			throws AuditException {
		entry.setAuditCommand(COMMAND_HEARTBEAT);
		updateEntry(session, entry);
	}

	@Override
	public void handleEntryLog(AuditSession session, AuditEntry entry)
			throws AuditException {
		entry.setAuditCommand(COMMAND_DATA);
		updateEntry(session, entry);
	}

	@Override
	public void handleEntryOpen(AuditSession session, AuditEntry entry)
			throws AuditException {
		entry.setAuditCommand(COMMAND_OPEN);
		Map<String, Object> cmdParams = new HashMap<>();
		cmdParams.put("v", getVersion());
		cmdParams.put("hash", session.getDigester().getAlgorithmName());
		cmdParams.put("mac", session.getMac().getAlgorithm());
		// The session key travels in the open message in the form produced by the configured
		// codec; the validator rebuilds the key from this map.
		cmdParams.put("key", session.getSessionKeyParams());
		try {
			entry.setAuditMessage(JsonWriter.toString(cmdParams, 1, 1));
		} catch (UncheckedIOException e) {
			throw new AuditException(e);
		}
		updateEntry(session, entry);
	}

	@Override
	public void handleEntrySign(AuditSession session, AuditEntry entry)
			throws AuditException {
		try {
			entry.setAuditCommand(COMMAND_SIGN);
			Map<String, Object> signature = session.getAudit()
					.getSignatureProvider()
					.sign(session.getPreviousDigest());
			entry.setAuditMessage(JsonWriter.toString(signature, 1, 1));
			updateEntry(session, entry);
		} catch (Exception e) {
			throw new AuditException(e);
		}
	}

	protected void updateEntry(AuditSession session, AuditEntry entry)
			throws AuditException {
		entry.setAuditTick(session.getAudit().getTickProvider().getTick());
		// The tick and sequence number must be set before createSeal, which reads both back from
		// the entry into the digest.
		entry.setAuditSequenceNumber(session.getSequenceNumber());
		entry.setAuditSeal(createSeal(session, entry));
	}

}
