package de.obvara.security.app.signature;

import de.obvara.aaa.authorization.api.AuthorizationStrategy;
import de.obvara.aaa.resource.SimpleObjectResource;
import de.obvara.aaa.resource.SimpleOperation;
import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.processor.ISignerPreprocessor;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class SignerTools {

	/**
	 * Check the implicit access to the device to trigger the allowed operation.
	 *
	 * @param device
	 */
	@SuppressWarnings("deprecation")
	public static void checkAccess(IDevice device) {
		// The resource id joins the device id and its provider id with "@", e.g. "card1@pcsc";
		// authorization rules have to use that same form.
		String deviceId = device.getId() + "@" + device.getDeviceProvider().getId();
		SimpleObjectResource resource = SimpleObjectResource.createFromClass(IDevice.class, deviceId);
		SimpleOperation operation = SimpleOperation.parse("sign");
		// Throws when the current strategy denies "sign" on this device, so callers must invoke
		// this before signing.
		AuthorizationStrategy.get().checkAccess(resource, operation);
	}

	/**
	 * Create and authenticate the signer specified in {@code args}. Should the
	 * creation or authentication fail, an {@link ObjectCreationException} is
	 * thrown.
	 *
	 * @param args
	 * @param name
	 * @return
	 * @throws ObjectCreationException
	 */
	public static ISigner getSigner(IArgs args, String name) throws ObjectCreationException {
		// When args hold no spec under name, the spec is null and the result is null, not an
		// exception.
		return getSigner(InstanceSpec.get(args, name, ISigner.class, null));
	}

	/**
	 * Create and authenticate the signer from {@code spec}. Should the creation
	 * or authentication fail, the signer is disposed and an
	 * {@link ObjectCreationException} is thrown.
	 *
	 * @param spec
	 *
	 * @return
	 * @throws ObjectCreationException
	 */
	public static ISigner getSigner(InstanceSpec<ISigner> spec) throws ObjectCreationException {
		ISigner signer = null;
		try {
			signer = getSignerRaw(spec);
			if (signer instanceof IAuthenticatedApplication) {
				IAuthenticatedApplication ia = (IAuthenticatedApplication) signer;
				// Blocks until authentication completes; a failure surfaces here and takes the
				// dispose path below.
				ia.authenticate().get();
			}
			return signer;
		} catch (Exception e) {
			if (signer != null) {
				// Only a signer that was created but not authenticated is disposed, so no
				// half-initialized signer escapes.
				signer.dispose();
			}
			// Any failure, checked or unchecked, is rethrown as ObjectCreationException built from
			// the cause chain.
			throw ExceptionTools.createTypedFromChain(e, ObjectCreationException.class);
		}
	}

	/**
	 * Do not handle authentication. Return the signer in any case. It might need
	 * some manual work to make it work.
	 *
	 * @param spec
	 *
	 * @return
	 * @throws ObjectCreationException
	 */
	public static ISigner getSignerRaw(InstanceSpec<ISigner> spec) throws ObjectCreationException {
		try {
			// A null spec yields a null signer, not an error.
			if (spec == null) {
				return null;
			} else {
				return spec.createInstance();
			}
		} catch (Exception e) {
			throw ExceptionTools.createTypedFromChain(e, ObjectCreationException.class);
		}
	}

	/**
	 * Look up all {@link ISignerPreprocessor} factories registered in the
	 * runtime.
	 * 
	 * @return
	 */
	public static IFactory[] lookupPreprocessorFactories() {
		return Outlet.get().lookupFactories(ISignerPreprocessor.class);
	}

	private SignerTools() {
		super();
	}
}
