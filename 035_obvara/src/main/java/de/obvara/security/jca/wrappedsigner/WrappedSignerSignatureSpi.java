/*
 * Hashes the data locally with the supplied digester and lets the wrapped signer sign the final
 * digest. engineInitSign accepts only the keystore's marker key, the update methods stream bytes
 * into the digester, and engineSign finishes the digest. engineSign then wraps the digest as
 * to-be-signed data, runs the signer's conversation through ConversationDriver and returns the
 * encoded signature. Verification always reports false.
 */
package de.obvara.security.jca.wrappedsigner;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.ToBeSignedData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.driver.ConversationDriver;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.exception.ExceptionTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.util.concurrent.ExecutionException;

/**
 * Signature engine wrapping an
 * {@link de.obvara.security.app.signature.ISigner} interface
 * 
 */
public class WrappedSignerSignatureSpi extends SignatureSpi {
	private ISigner signer;

	private IDigester digester;

	public WrappedSignerSignatureSpi(ISigner signer, IDigester digester) {
		super();
		this.signer = signer;
		this.digester = digester;
	}

	@Override
	protected Object engineGetParameter(String param)
			throws InvalidParameterException {
		return null;
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey) {
		// The key's material is never used; this check only ties signing to the keystore entry.
		if (!(privateKey instanceof WrappedSignerKeystoreSpi.PrivateKey)) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected void engineInitVerify(PublicKey publicKey) {
		// NOP
	}

	@Override
	protected void engineSetParameter(String param, Object value)
			throws InvalidParameterException {
		// NOP
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		try {
			// This finalises the digest over every byte passed to engineUpdate since the last
			// final.
			IDigest digest = digester.digestFinal();
			IToBeSignedData data = ToBeSignedData.create(digest);
			try {
				IConversation<ISignatureData> conversation = this.signer
						.sign(data);
				// The conversation's result is obtained through the shared ConversationDriver.
				ISignatureData sData = ConversationDriver.get().get(
						conversation);
				return sData.getEncodedSignature();
			} catch (ExecutionException e) {
				// The cause is unwrapped to a SecurityApplicationException where possible; the
				// outer catch then turns every failure into a SignatureException that keeps its
				// cause.
				throw ExceptionTools.unwrapTyped(e,
						SecurityApplicationException.class);
			}
		} catch (Exception e) {
			// translate exception wrappers to target exception
			throw new SignatureException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void engineUpdate(byte b) {
		try {
			// The single byte is fed in as a one-element stream, and an IOException becomes
			// unchecked because this method cannot declare it.
			digester.digestUpdate(new ByteArrayInputStream(new byte[] { b }));
		} catch (IOException e) {
			throw new IllegalStateException("byte array input stream failed"); // $NON-NLS-1$
		}
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) {
		try {
			// Only the len bytes starting at off are read into the digest.
			digester.digestUpdate(new ByteArrayInputStream(b, off, len));
		} catch (IOException e) {
			throw new IllegalStateException("byte array input stream failed"); // $NON-NLS-1$
		}
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) {
		// no verify
		return false;
	}
}
