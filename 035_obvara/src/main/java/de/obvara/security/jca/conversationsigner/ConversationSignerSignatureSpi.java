/*
 * Implements signing only. Update calls feed bytes into the digester. engineSign finishes the
 * digest, wraps it as data to be signed and hands it to the provider, then blocks until the
 * signer's conversation completes. Initialisation accepts only the marker key from the
 * conversation keystore, verification always reports false, and parameters are ignored.
 */
package de.obvara.security.jca.conversationsigner;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.ToBeSignedData;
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
import java.util.concurrent.Future;

public class ConversationSignerSignatureSpi extends SignatureSpi {

	private IDigester digester;

	private final ConversationSignerProvider provider;

	public ConversationSignerSignatureSpi(ConversationSignerProvider provider,
			IDigester digester) {
		super();
		this.provider = provider;
		this.digester = digester;
	}

	@Override
	protected Object engineGetParameter(String param)
			throws InvalidParameterException {
		// no parameters
		return null;
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey) {
		if (!(privateKey instanceof ConversationSignerKeystoreSpi.PrivateKey)) {
			// Keys from any other source are refused with IllegalArgumentException.
			throw new IllegalArgumentException();
		}
		provider.handleInitSign(privateKey);

	}

	@Override
	protected void engineInitVerify(PublicKey publicKey) {
		// nop
	}

	@Override
	protected void engineSetParameter(String param, Object value)
			throws InvalidParameterException {
		// nop
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		try {
			// The digest is finished before handing off, so the signature covers the bytes passed
			// to update so far.
			IDigest digest = digester.digestFinal();
			IToBeSignedData data = ToBeSignedData.create(digest);
			try {
				Future<ISignatureData> signature = provider.handleSign(data);
				// Blocks until the conversation started by handleSign completes.
				return signature.get().getEncodedSignature();
			} catch (ExecutionException e) {
				// The unwrapped exception is thrown inside the outer try, so the generic handler
				// below wraps it into a SignatureException.
				throw ExceptionTools.unwrapTyped(e,
						SecurityApplicationException.class);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag before reporting the interruption as a
			// SignatureException.
			Thread.currentThread().interrupt();
			// not interruptable here
			throw new SignatureException(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			throw new SignatureException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void engineUpdate(byte b) {
		try {
			// A single byte is fed through a one-element stream.
			digester.digestUpdate(new ByteArrayInputStream(new byte[] { b }));
		} catch (IOException e) {
			// we have just created this stream - so this should not happen
			throw new IllegalStateException("byte array input stream failed");
		}
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) {
		try {
			// Only the given slice is digested; for example, off 2 and len 3 feed bytes 2, 3 and
			// 4.
			digester.digestUpdate(new ByteArrayInputStream(b, off, len));
		} catch (IOException e) {
			// we have just created this stream - so this should not happen
			throw new IllegalStateException("byte array input stream failed");
		}
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) {
		// verification is not supported
		return false;
	}

}
