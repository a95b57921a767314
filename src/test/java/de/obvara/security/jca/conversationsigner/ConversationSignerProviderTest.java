package de.obvara.security.jca.conversationsigner;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.conversation.impl.Conversation;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.SignatureException;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class ConversationSignerProviderTest {

	@Test
	void signFailsWhenTheSignersConversationFails() {
		// a signer whose sign conversation fails at once
		ISigner signer = (ISigner) Proxy.newProxyInstance(ISigner.class.getClassLoader(),
				new Class<?>[] { ISigner.class }, (proxy, method, args) -> {
					if (method.getName().equals("sign")) {
						return Conversation.failed(new IllegalStateException("card removed"));
					}
					return null;
				});
		ConversationSignerProvider provider = new ConversationSignerProvider(signer, "test");
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			Signature signature = Signature.getInstance("SHA256withRSA", provider);
			signature.initSign(new ConversationSignerKeystoreSpi.PrivateKey() {
				public String getAlgorithm() {
					return "RSA";
				}

				public byte[] getEncoded() {
					return null;
				}

				public String getFormat() {
					return null;
				}
			});
			signature.update("data".getBytes(StandardCharsets.US_ASCII));
			assertThrows(SignatureException.class, signature::sign);
		});
	}
}
