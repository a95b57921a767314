/*
 * Replays an audit stream entry by entry and checks each seal. For an 'O' entry, the JSON message
 * must carry version 2.0; its key params are decoded into a session key, and a fresh session is
 * opened at sequence 0 with no previous digest. For an 'S' entry, the signature is checked against
 * the digest preceding it. Every entry is then re-sealed through the protocol's acceptEntry, which
 * advances this session as the writer's advanced, and any seal mismatch throws.
 */
package de.obvara.security.audit.v2.core;

import de.obvara.tools.json.JsonObject;
import de.obvara.tools.json.JsonReader;

import java.util.Arrays;
import java.util.Map;

public class AuditValidator {

	private AuditSession session;

	private final Audit audit;

	private String digestAlgorithm = "SHA256";

	private String hmacAlgorithm = "HmacSHA1";

	private byte[] sessionKey;

	public AuditValidator(Audit audit) {
		this.audit = audit;
	}

	public void accept(IAuditEntry entry) throws AuditException {
		// Entries must arrive in stream order, starting with an open entry; the session exists
		// only after an 'O' entry has been accepted.
		if ('O' == entry.getAuditCommand()) {
			acceptOpen(entry);
		}
		// The signature check runs before re-sealing, so it sees the same previous digest that the
		// writer signed.
		if ('S' == entry.getAuditCommand()) {
			acceptSign(entry);
		}
		byte[] seal = getAudit().getProtocol().acceptEntry(getSession(), entry);
		if (!Arrays.equals(seal, entry.getAuditSeal())) {
			throw new AuditException("validation failed");
		}
	}

	protected void acceptOpen(IAuditEntry entry) throws AuditException {
		try {
			String message = entry.getAuditMessage();
			JsonReader reader = new JsonReader(message);
			JsonObject jsonInit = reader.readJsonObject();
			String version = jsonInit.getString("v");
			if (!AuditV2Protocol.V_2.equals(version)) {
				throw new AuditException("version mismatch");
			}
			String hash = jsonInit.getString("hash");
			String mac = jsonInit.getString("mac");
			setDigestAlgorithm(hash);
			setHmacAlgorithm(mac);
			Map keyParams = jsonInit.getJSONObject("key").toJava();
			createSessionKey(keyParams);
			// Each open entry replaces the session, restarting at sequence 0 with no previous
			// digest, as a writer session made by the no-argument createSession starts.
			open();
		} catch (Exception e) {
			throw new AuditException(e);
		}
	}

	protected void acceptSign(IAuditEntry entry) throws AuditException {
		try {
			String message = entry.getAuditMessage();
			JsonReader reader = new JsonReader(message);
			JsonObject jsonInit = reader.readJsonObject();
			Map signatureParams = jsonInit.toJava();
			getAudit().getSignatureProvider().validate(signatureParams,
					getSession()
							.getPreviousDigest());
		} catch (Exception e) {
			throw new AuditException(e);
		}
	}

	/**
	 * The params are decoded with the audit's codec; for PlainSessionKeyCodec they are the type
	 * and the Base64 value from the open message.
	 */
	public void createSessionKey(Map keyParams) throws AuditException {
		IAuditSessionKeyCodec codec = getAudit().getSessionKeyCodec();
		setSessionKey(codec.createSessionKey(keyParams));
	}

	/**
	 * @return the audit
	 */
	public Audit getAudit() {
		return audit;
	}

	/**
	 * @return the digestAlgorithm
	 */
	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * @return the hmacAlgorithm
	 */
	public String getHmacAlgorithm() {
		return hmacAlgorithm;
	}

	/**
	 * @return the session
	 */
	public AuditSession getSession() {
		return session;
	}

	/**
	 * @return the sessionKey
	 */
	protected byte[] getSessionKey() {
		return sessionKey;
	}

	public void open() throws AuditException {
		this.session = (AuditSession) getAudit().createSession(getSessionKey(),
				null, 0);
	}

	/**
	 * @param digestAlgorithm
	 *            the digestAlgorithm to set
	 */
	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	/**
	 * @param hmacAlgorithm
	 *            the hmacAlgorithm to set
	 */
	public void setHmacAlgorithm(String hmacAlgorithm) {
		this.hmacAlgorithm = hmacAlgorithm;
	}

	/**
	 * @param session
	 *            the session to set
	 */
	public void setSession(AuditSession session) {
		this.session = session;
	}

	/**
	 * @param sessionKey
	 *            the sessionKey to set
	 */
	protected void setSessionKey(byte[] sessionKey) {
		this.sessionKey = sessionKey;
	}

}
