package de.obvara.aaa.authenticate.api;

import de.obvara.tools.conversation.IReplyStage;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Reply stage of an authentication conversation that asks for a credential; it is answered by
 * {@link #acknowledge(Object)} with an {@link ICredential}.
 */
public class RequestCredential implements IReplyStage {

	/**
	 * The scheme of this stage.
	 */
	public static final String SCHEME = "credential";

	/**
	 * Copy-on-write, so a callback registered while acknowledge is looping does not break the
	 * loop; that loop keeps the old list.
	 */
	private final List<Consumer<Object>> callbacks = new CopyOnWriteArrayList<>();

	private final ICredentialSpec credentialSpec;

	/**
	 * Random per instance, so the requests of one conversation can be told apart.
	 */
	private final String id = UUID.randomUUID().toString();

	/**
	 * Ask for a credential as described by <em>credentialSpec</em> (may be null).
	 */
	public RequestCredential(ICredentialSpec credentialSpec) {
		super();
		this.credentialSpec = credentialSpec;
	}

	/**
	 * Hands <em>pdu</em> (the credential) to every registered callback, in the order of
	 * registration.
	 */
	@Override
	public void acknowledge(Object pdu) {
		for (Consumer<Object> callback : callbacks) {
			callback.accept(pdu);
		}
	}

	/**
	 * The description of the credential asked for.
	 */
	public ICredentialSpec getCredentialSpec() {
		return credentialSpec;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getScheme() {
		return SCHEME;
	}

	/**
	 * Never final: the conversation waits for the credential.
	 */
	@Override
	public boolean isFinal() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAck(Consumer<?> callback) {
		// Unchecked cast: every callback gets the raw answer, whatever type it declares, and a
		// mismatch fails inside acknowledge.
		callbacks.add((Consumer<Object>) callback);
	}

	@Override
	public String toString() {
		return "RequestCredential [" + id + "]";
	}

}
