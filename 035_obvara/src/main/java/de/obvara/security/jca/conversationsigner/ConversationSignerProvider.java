/*
 * Acts as a JCA provider that builds its services on request instead of registering them. A
 * KeyStore lookup yields the single-entry conversation keystore for the wrapped signer. A
 * Signature lookup yields a signature SPI whose digester matches the hash derived from the
 * algorithm name. When that SPI signs, handleSign starts the signer's conversation and publishes
 * it through a promise, so another thread can take it with getSignConversation and drive it while
 * the signing thread waits on the returned future.
 */
package de.obvara.security.jca.conversationsigner;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.tools.concurrent.Promise;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.util.concurrent.Future;

/**
 * A JCA provider that wraps a conversation based signer and provides only
 * signing.
 * 
 */
public class ConversationSignerProvider extends Provider {
	private static final String KEYSTORE = "KeyStore";

	private static final String SIGNATURE = "Signature";

	private final transient ISigner signer;

	/**
	 * Completed by handleSign with the pending conversation; getSignConversation waits on it until
	 * then.
	 */
	private final transient Promise<IConversation<ISignatureData>> signConversationPromise = new Promise<>();

	public ConversationSignerProvider(ISigner signer) {
		this(signer, signer.getClass().getName());
	}

	public ConversationSignerProvider(ISigner signer, String name) {
		super(name, 1.0, "");
		this.signer = signer;
	}

	@Override
	public synchronized Service getService(String type, String algorithm) {
		if (KEYSTORE.equals(type)) {
			// Any algorithm name gets a keystore service; the name is not checked.
			return new Service(this, KEYSTORE, algorithm, "", null, null) {
				@Override
				public Object newInstance(Object constructorParameter) {
					return new ConversationSignerKeystoreSpi(signer);
				}
			};
		} else if (SIGNATURE.equals(type)) {
			final DigestAlgorithm hashAlgorithm;
			String hashAlgorithmName = SignatureAlgorithm
					.deriveHashAlgorithmName(algorithm);
			hashAlgorithm = DigestAlgorithm
					.lookupAlgorithmCanonical(hashAlgorithmName);
			// Signature names whose hash part is unknown give no service, so JCA looks at the next
			// provider.
			if (hashAlgorithm == null)
				return null;
			return new Service(this, SIGNATURE, algorithm, "", null, null) {
				@Override
				public Object newInstance(Object constructorParameter) {
					try {
						// A fresh digester is built for each SPI instance, so separate Signature
						// objects never share hashing state.
						IDigester digester = DigestTools
								.createDigester(hashAlgorithm
										.getCanonicalName());
						return new ConversationSignerSignatureSpi(
								ConversationSignerProvider.this, digester);
					} catch (NoSuchAlgorithmException e) {
						return null;
					}
				}
			};
		}
		// Other types use the ordinary registered service lookup.
		return super.getService(type, algorithm);
	}

	public IConversation<ISignatureData> getSignConversation() {
		try {
			return signConversationPromise.get();
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and the wait is turned into a failed conversation
			// instead of an exception.
			Thread.currentThread().interrupt();
			return Conversation.failed(e);
		} catch (Exception e) {
			return Conversation.failed(e);
		}
	}

	protected ISigner getSigner() {
		return signer;
	}

	public void handleInitSign(final PrivateKey privateKey) {
		// initialization is a nop
	}

	/**
	 * The returned future completes only once the signer's conversation ends, with its result or
	 * its failure; the pending conversation is exposed first so a caller can drive it.
	 */
	public Future<ISignatureData> handleSign(final IToBeSignedData data) {
		final Promise<ISignatureData> signature = new Promise<>();
		// The completion callback copies the conversation's result or failure into the promise
		// returned to engineSign. The conversation is then published as pending before this method
		// returns.
		IConversation<ISignatureData> c = getSigner().sign(data)
				.whenComplete((result, ex) -> {
					// save
					if (ex == null) {
						signature.finish(result);
					} else {
						signature.fail(ex);
					}
				});
		// conversation pending
		signConversationPromise.finish(c);

		return signature;
	}
}
