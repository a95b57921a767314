package de.obvara.security.device.upreg;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ISignatureDataList;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

/**
 * Base implementation of signers, which support digital signature creation.
 */
public abstract class BareBoneSigner implements ISigner {

	/**
	 * Set once by dispose() and never cleared; isValid() reads it through isDisposed(), so a
	 * disposed signer reports invalid unless a subclass overrides isValid().
	 */
	private boolean disposed = false;

	/**
	 * Only raised by incrementUseCount(); nothing here resets it, and reset() throws rather than
	 * clearing it.
	 */
	private int useCount = 0;

	public <T extends Event> void addNotificationListener(
			EventType<? extends T> eventType,
			INotificationListener<T> notificationListener) {
		// do nothing by default
	}

	@Override
	public void buildCertificatePath() {
		// do nothing by default
	}

	@Override
	public void dispose() {
		disposed = true;
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		// Callers must handle a null path; buildCertificatePath() does nothing here, so the path
		// stays null unless a subclass supplies one.
		return null; // Not supported by default
	}

	@Override
	public IPrincipal getPrincipal() {
		return null; // Not supported by default
	}

	@Override
	public int getUseCount() {
		return useCount;
	}

	@Override
	public long getUseTime() {
		// Always zero here; no use time is tracked alongside useCount.
		return 0;
	}

	/**
	 * Not synchronized, so concurrent signing threads can lose increments unless callers serialize
	 * access.
	 */
	protected void incrementUseCount() {
		useCount++;
	}

	@Override
	public boolean isBasic() {
		return false;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public boolean isValid() {
		return !isDisposed(); // By default
	}

	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> eventType,
			INotificationListener<T> notificationListener) {
		// do nothing by default
	}

	@Override
	public void reset() {
		// Throws instead of doing nothing, so callers learn that this signer cannot be reset
		// unless a subclass implements it.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setHashAlgorithmName(String algorithmName)
			throws SecurityApplicationException {
		// do nothing by default
	}

	@Override
	public void setSignatureFormat(SignatureFormat value) {
		// do nothing by default
	}

	@Override
	public void setSignatureOptions(SignatureOptions options) {
		// do nothing by default
	}

	/**
	 * Completes at once with a null result, so callers of an unmodified subclass get no signature
	 * and no error.
	 */
	@Override
	public IConversation<ISignatureData> sign(IToBeSignedData dataToBeSigned) {
		return Conversation.completed(null); // NOP by default.
	}

	@Override
	public IConversation<Void> signAbort() {
		return Conversation.completed(null); // NOP by default.
	}

	@Override
	public IConversation<Void> signBegin() {
		return Conversation.completed(null); // NOP by default.
	}

	@Override
	public IConversation<ISignatureDataList> signCommit() {
		return Conversation.completed(null); // NOP by default.
	}

	@Override
	public IConversation<Void> signPrepare() {
		return Conversation.completed(null); // NOP by default.
	}

}
