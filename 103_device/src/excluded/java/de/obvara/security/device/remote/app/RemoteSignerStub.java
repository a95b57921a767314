/*
 * Implements the signer side of a remote device: each signer operation is sent as a named remote
 * call built by createCall, and the raw reply is converted into the Java type the caller expects.
 * Each public method delegates to a protected remoteXxx method, which throws the checked
 * remote-call exceptions and turns conversion failures into RemoteCallUnmarshallingException. Most
 * public methods rethrow any failure as an unchecked RemoteCallRuntimeException, while sign maps
 * failures to security-application exceptions. The certificate path is the only state kept
 * locally: buildCertificatePath clears it and getCertificatePath refills it on demand. The AdES
 * family and the principal are never sent to the remote side.
 */
package de.obvara.security.device.remote.app;

import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.RetryException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.AdESFamily;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.remote.device.RemoteDeviceStub;
import de.obvara.security.device.remote.device.RemoteSecurityApplicationStub;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.remote.RemoteCallRuntimeException;
import de.obvara.tools.remote.RemoteCallUnmarshallingException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The client side stub object for an {@link ISigner} binding.
 */
public class RemoteSignerStub extends RemoteSecurityApplicationStub implements
		ISigner {
	@SuppressWarnings("unused")
	private static ILogger Log = PACKAGE.Log;

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Last certificate path fetched from the remote side; null means it has not been fetched yet
	 * or was invalidated by buildCertificatePath.
	 */
	private IX509PublicKeyCertificate[] cachedCertificatePath;

	/**
	 * Create a new {@link RemoteSignerStub} using {@link RemoteDeviceStub}
	 * <code>device</code> as the underlying communication channel.
	 * 
	 * @param device
	 */
	public RemoteSignerStub(RemoteDeviceStub device) {
		super(device);
	}

	public void buildCertificatePath() {
		try {
			// Cleared before the remote rebuild, so a stale path is dropped even when the rebuild
			// fails; the next getCertificatePath fetches the path again.
			cachedCertificatePath = null;
			remoteBuildCertificatePath();
		} catch (Exception ex) {
			// ignored, the cache is now invalid
		}
	}

	public AdESFamily getAdESFamily() {
		// Not asked remotely; callers always get null, and setAdESFamily discards what it
		// receives.
		return null;
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		try {
			return remoteGetAlgorithmParameterSpec();
		} catch (Exception ex) {
			// Any failure, checked or unchecked, is rethrown as unchecked
			// RemoteCallRuntimeException with the same message and the original kept as cause; the
			// other getters follow the same pattern.
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public int getApproximatedContainerSize() {
		try {
			return remoteGetApproximatedContainerSize();
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public IX509PublicKeyCertificate[] getCertificatePath() {
		// A fetch happens only while the cache is empty; a failed fetch leaves it null, so the
		// next call tries again.
		if (cachedCertificatePath == null) {
			try {
				cachedCertificatePath = remoteGetCertificatePath();
			} catch (Exception ex) {
				throw new RemoteCallRuntimeException(ex.getLocalizedMessage(),
						ex);
			}
		}
		// The cached array itself is returned, so changes a caller makes to it are seen by later
		// callers.
		return cachedCertificatePath;
	}

	public String getEncryptionAlgorithmName() {
		try {
			return remoteGetEncryptionAlgorithmName();
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public String getHashAlgorithmName() {
		try {
			return remoteGetHashAlgorithmName();
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public String getPreferredHashAlgorithmName() {
		try {
			return remoteGetPreferredHashAlgorithmName();
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public IPrincipal getPrincipal() {
		// No principal is fetched remotely; this getter returns null.
		return null;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		try {
			// Arrays.asList gives a fixed-size list backed by the converted array; an empty or
			// null remote answer yields an empty list.
			return Arrays.asList(remoteGetSupportedHashAlgorithmNames());
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public boolean isBasic() {
		try {
			return remoteIsBasic();
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	protected void remoteBuildCertificatePath()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		// The reply is discarded; only the exceptions from execute report a failed rebuild.
		@SuppressWarnings("unused")
		Object value = createCall("buildCertificatePath").execute();
	}

	protected AlgorithmParameterSpec remoteGetAlgorithmParameterSpec()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object value = createCall("getAlgorithmParameterSpec").execute();
			// AlgorithmTools turns the raw reply into a spec; its
			// InvalidAlgorithmParameterException is reported as an unmarshalling error.
			return AlgorithmTools.toAlgorithmParameterSpec(value);
		} catch (InvalidAlgorithmParameterException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	protected int remoteGetApproximatedContainerSize()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object value = createCall("getApproximatedContainerSize").execute();
			// The converted Integer is unboxed, so a null conversion result throws
			// NullPointerException, which getApproximatedContainerSize wraps like any other
			// failure.
			return (Integer) ConverterRegistry.get().convert(value,
					Integer.class);
		} catch (ConversionException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	protected IX509PublicKeyCertificate[] remoteGetCertificatePath()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			// array is sent as a Map
			Object collection = createCall("getCertificatePath").execute();
			// Any other reply type, null included, is rejected as invalid data.
			if (!(collection instanceof Map)) {
				throw new ObjectCreationException("invalid data type");
			}
			// The map keys are decimal indices held as strings and must cover 0 to size-1. For
			// example, {"1": b, "0": a} gives [a, b]; a key such as "2" in a two-entry map throws
			// ArrayIndexOutOfBoundsException and a non-numeric key throws NumberFormatException,
			// and neither is caught here.
			IX509PublicKeyCertificate[] certificates = new IX509PublicKeyCertificate[((Map) collection)
					.size()];
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) collection)
					.entrySet()) {
				int index = Integer.parseInt(entry.getKey());
				// Each map value is turned into a certificate by CertificateTools and cast to
				// IX509PublicKeyCertificate; a CertificateException becomes an unmarshalling
				// error.
				certificates[index] = (IX509PublicKeyCertificate) CertificateTools
						.createCertificate(entry.getValue());
			}
			return certificates;
		} catch (ObjectCreationException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} catch (CertificateException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	protected String remoteGetEncryptionAlgorithmName()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object value = createCall("getEncryptionAlgorithmName").execute();
			// The reply is converted to String by the shared converter registry, and a
			// ConversionException becomes an unmarshalling error.
			return (String) ConverterRegistry.get().convert(value, String.class);
		} catch (ConversionException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	protected String remoteGetHashAlgorithmName()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object value = createCall("getHashAlgorithmName").execute();
			return (String) ConverterRegistry.get().convert(value, String.class);
		} catch (ConversionException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	protected String remoteGetPreferredHashAlgorithmName()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object value = createCall("getPreferredHashAlgorithmName")
					.execute();
			return (String) ConverterRegistry.get().convert(value, String.class);
		} catch (ConversionException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	protected String[] remoteGetSupportedHashAlgorithmNames()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object collection = createCall("getSupportedHashAlgorithmNames")
					.execute();
			// An absent reply means no supported algorithms and yields an empty array rather than
			// an error.
			if (collection == null) {
				return new String[0];
			}
			if (collection instanceof Map) {
				// Uses the same index-keyed map layout as the certificate path, with each value
				// converted to String.
				String[] labels = new String[((Map<?, ?>) collection).size()];
				for (Map.Entry<String, Object> entry : ((Map<String, Object>) collection)
						.entrySet()) {
					int index = Integer.parseInt(entry.getKey());
					String label = (String) ConverterRegistry.get().convert(
							entry.getValue(), String.class);
					labels[index] = label;
				}
				return labels;
			}
			// An empty string is also read as an empty list of names.
			if (collection instanceof String
					&& StringTools.isEmpty((String) collection)) {
				return new String[0];
			}
			// Anything else, such as a non-empty string, is rejected as invalid data.
			throw new ObjectCreationException("invalid data type");
		} catch (ObjectCreationException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} catch (ConversionException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	protected boolean remoteIsBasic()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object value = createCall("isBasic").execute();
			// Unboxed after conversion, so a null conversion result fails in the same way as the
			// container size.
			return (Boolean) ConverterRegistry.get().convert(value,
					Boolean.class);
		} catch (ConversionException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	protected void remoteSetHashAlgorithmName(String hashAlgorithmName)
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		RemoteCall call = createCall("setHashAlgorithmName");
		// The name is sent under the parameter key "value"; the reply is ignored and no local
		// state changes.
		call.addParameter("value", hashAlgorithmName);
		call.execute();
	}

	protected byte[] remoteSign(byte[] dataLocator)
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			RemoteCall call = createCall("sign");
			// The data is sent unchanged under the parameter key "message".
			call.addParameter("message", dataLocator);
			Object obj = call.execute();
			// The signature comes back either as Base64 text, which is decoded here, or as a
			// locator whose bytes are read; any other reply, null included, makes this method
			// return null.
			if (obj instanceof String) {
				return Base64.decode((String) obj);
			}
			if (obj instanceof ILocator) {
				return LocatorTools.getBytes((ILocator) obj);
			}
			return null;
		} catch (IOException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		}
	}

	/**
	 * The value is discarded, so getAdESFamily still returns null afterwards.
	 */
	public void setAdESFamily(AdESFamily adESFamily) {
		// ignored
	}

	public void setHashAlgorithmName(String hashAlgorithmName) {
		try {
			remoteSetHashAlgorithmName(hashAlgorithmName);
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public byte[] sign(final byte[] dataLocator)
			throws SecurityApplicationException {
		try {
			// Unlike the other public methods, sign turns remote failures into checked
			// security-application exceptions.
			return remoteSign(dataLocator);
		} catch (RemoteCallProtocolException ex) {
			// Failures in the call itself are reported with a fixed device-connection message,
			// with the original kept as cause.
			throw new SecurityApplicationException(
					"Gerätefehler, Verbindung fehlgeschlagen", ex);
		} catch (RemoteCallInvocationTargetException ex) {
			// The error code is compared with fully qualified exception class names, so a code
			// naming AuthenticationFailed is rethrown here as AuthenticationFailed with a
			// KnownReason cause; the next two checks work the same way.
			if (AuthenticationFailed.class.getName().equals(ex.getCode())) {
				throw new AuthenticationFailed(ex.getLocalizedMessage(),
						new KnownReason(ex.getLocalizedMessage(), ex));
			}
			if (AuthenticationCanceled.class.getName().equals(ex.getCode())) {
				throw new AuthenticationCanceled(ex.getLocalizedMessage(),
						new KnownReason(ex.getLocalizedMessage(), ex));
			}
			if (AuthenticationTimeout.class.getName().equals(ex.getCode())) {
				throw new AuthenticationTimeout(ex.getLocalizedMessage(),
						new KnownReason(ex.getLocalizedMessage(), ex));
			}
			// A retry code is rethrown as RetryException with the remote exception as its direct
			// cause, without a KnownReason.
			if (RetryException.class.getName().equals(ex.getCode())) {
				throw new RetryException(ex.getLocalizedMessage(), ex);
			}
			// Any code that matches none of the names becomes a generic
			// SecurityApplicationException.
			throw new SecurityApplicationException(ex.getLocalizedMessage(), ex);
		}
	}

}
