/*
 * Base for certification results that can be written to and read from an element tree. serialize
 * writes a type attribute, the cert request id and the session values as hex. parse reads the type
 * back, creates the matching subclass and hands the element to configure. configure rebuilds the
 * id and a CMPSession from those attributes. Round trips only work because parse compares against
 * the same simple class names that getType writes.
 */
package de.obvara.security.cmp;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

public abstract class CommonCertificationResult implements
		ICertificationResult, IElementConfigurable, IElementSerializable {

	private CMPSession session;

	private int certReqId;

	private static final String A_TYPE = "type";

	private static final String A_senderNonce = "senderNonce";

	private static final String A_recipientNonce = "recipientNonce";

	private static final String A_transId = "transId";

	private static final String A_certReqId = "certReqId";

	static public CommonCertificationResult parse(IElement element)
			throws ConfigurationException {
		String type = element.attributeValue(A_TYPE, null);

		CommonCertificationResult result = null;
		// Only these two class names are accepted; a missing type or any other name, including a
		// subclass's own name, is rejected.
		if (IssuedCertificate.class.getSimpleName().equals(type)) {
			result = new IssuedCertificate();
		} else if (PendingCertificate.class.getSimpleName().equals(type)) {
			result = new PendingCertificate();
		} else {
			throw new ConfigurationException(
					"Invalid certification result type: " + type);
		}
		result.configure(element);
		return result;
	}

	protected CommonCertificationResult() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// A missing certReqId attribute yields 0.
		setCertReqId(ElementTools.getInt(element, A_certReqId, 0));

		// A new session already has random sender nonce and transaction id, so these are kept when
		// the matching attributes are absent, while the recipient nonce stays null.
		CMPSession session = new CMPSession();
		String hex = ElementTools.getString(element, A_senderNonce, null);
		if (hex != null) {
			session.setSenderNonce(HexTools.hexStringToBytes(hex));
		}
		hex = ElementTools.getString(element, A_recipientNonce, null);
		if (hex != null) {
			session.setRecipientNonce(HexTools.hexStringToBytes(hex));
		}
		hex = ElementTools.getString(element, A_transId, null);
		if (hex != null) {
			session.setTransId(HexTools.hexStringToBytes(hex));
		}
		setSession(session);
	}

	@Override
	public int getCertReqId() {
		return certReqId;
	}

	@Override
	public CMPSession getSession() {
		return session;
	}

	protected String getType() {
		// Uses the runtime class, so the value written by serialize is the name parse uses to pick
		// the concrete class.
		return this.getClass().getSimpleName();
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// Requires a session, because its fields are read without a null check; null nonces or
		// transaction id are just left out.
		element.setAttributeValue(A_TYPE, getType());
		element.setAttributeValue(A_certReqId, String.valueOf(getCertReqId()));
		if (getSession().getSenderNonce() != null) {
			element.setAttributeValue(A_senderNonce, HexTools
					.bytesToHexString(getSession().getSenderNonce()));
		}
		if (getSession().getRecipientNonce() != null) {
			element.setAttributeValue(A_recipientNonce, HexTools
					.bytesToHexString(getSession().getRecipientNonce()));
		}
		if (getSession().getTransId() != null) {
			element.setAttributeValue(A_transId, HexTools
					.bytesToHexString(getSession().getTransId()));
		}
	}

	public void setCertReqId(int certReqId) {
		this.certReqId = certReqId;
	}

	public void setSession(CMPSession session) {
		this.session = session;
	}

}
