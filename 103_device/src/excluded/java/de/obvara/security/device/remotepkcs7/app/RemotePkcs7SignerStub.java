/*
 * Signs a hash on a remote device: remoteSign sends it in an RPC call named "sign", built by the
 * inherited createCall, and turns the reply into signature bytes. sign wraps remoteSign and maps
 * remote failures back onto local security exceptions by matching the error code against exception
 * class names. Most settings are fixed: getters return constants or null, and the setters ignore
 * their input. The container size estimate comes from the owning device.
 */
package de.obvara.security.device.remotepkcs7.app;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.RetryException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.AdESFamily;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.remotepkcs7.device.RemotePkcs7Device;
import de.obvara.security.device.remotepkcs7.device.RemotePkcs7SecurityApplicationStub;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.remote.RemoteCallUnmarshallingException;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collection;

public class RemotePkcs7SignerStub extends RemotePkcs7SecurityApplicationStub
		implements ISigner {
	private static ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Digest names returned by getSupportedHashAlgorithmNames; Arrays.asList gives a fixed-size
	 * list, so add or remove throws UnsupportedOperationException.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
			.asList("SHA256", "RIPEMD160");

	public RemotePkcs7SignerStub(RemotePkcs7Device device) {
		super(device);
	}

	public void buildCertificatePath() {
	}

	public AdESFamily getAdESFamily() {
		return null;
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	public int getApproximatedContainerSize() {
		// Device value, 16 * 1024 = 16384 bytes unless setContainerSize changed it.
		return getDevice().getContainerSize();
	}

	public IX509PublicKeyCertificate[] getCertificatePath() {
		// Empty array rather than null, so callers can loop over it without a null check.
		return new IX509PublicKeyCertificate[0];
	}

	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	public String getHashAlgorithmName() {
		return null;
	}

	public String getPreferredHashAlgorithmName() {
		return null;
	}

	public IPrincipal getPrincipal() {
		return null;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	public boolean isBasic() {
		return false;
	}

	/**
	 * Sends the hash as parameter "hash" and decodes the reply; remote faults surface as the
	 * declared exceptions for sign to translate.
	 */
	protected byte[] remoteSign(byte[] hash)
			throws RemoteCallInvocationTargetException, RemoteCallProtocolException {
		RemoteCall call;
		try {
			call = createCall("sign");
			call.addParameter("hash", hash);
			Object result = call.execute();
			// A String reply carries the signature as Base64 text; an ILocator reply is read out
			// in full through LocatorTools.
			if (result instanceof String) {
				return Base64.decode((String) result);
			} else if (result instanceof ILocator) {
				return LocatorTools.getBytes((ILocator) result);
			} 
			// Any other reply, including null, gives a null signature.
			return null;
		} catch (IOException e) {
			throw new RemoteCallUnmarshallingException(e);
		}
	}

	public void setAdESFamily(AdESFamily adesFamily) {
	}

	public void setHashAlgorithmName(String hashAlgorithmName)
			throws SecurityApplicationException {
	}

	@Override
	public byte[] sign(byte[] hash) throws SecurityApplicationException {
		try {
			return remoteSign(hash);
		} catch (RemoteCallProtocolException e) {
			throw new SecurityApplicationException("Gerätefehler, Verbindung fehlgeschlagen",
					e);
		} catch (RemoteCallInvocationTargetException e) {
			// The server sends the failure type as a code equal to a fully qualified class name;
			// for example the name of AuthenticationFailed is rethrown locally as
			// AuthenticationFailed. The authentication cases wrap the cause in a KnownReason.
			// RetryException and the fallback pass the cause directly.
			if (AuthenticationFailed.class.getName().equals(e.getCode())) {
				throw new AuthenticationFailed(e.getLocalizedMessage(),
						new KnownReason(e.getLocalizedMessage(), e));
			} else if (AuthenticationCanceled.class.getName().equals(e.getCode())) {
				throw new AuthenticationCanceled(e.getLocalizedMessage(), new KnownReason(
						e.getLocalizedMessage(), e));
			} else if (AuthenticationTimeout.class.getName().equals(e.getCode())) {
				throw new AuthenticationTimeout(e.getLocalizedMessage(), new KnownReason(
						e.getLocalizedMessage(), e));
			} else if (RetryException.class.getName().equals(e.getCode())) {
				throw new RetryException(e.getLocalizedMessage(), e);
			} else {
				throw new SecurityApplicationException(e.getLocalizedMessage(), e);
			}
		}
	}
}
