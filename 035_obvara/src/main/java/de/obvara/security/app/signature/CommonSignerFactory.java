/*
 * Initializes a CommonSigner from creation args after the inherited initialization. It copies the
 * processing message and signature label, which are null when absent so the signer falls back to
 * its own defaults. It attaches signature evidence and builds an authorization context from a
 * composite authentication module initialized with the same args. It sets the approximated
 * container size only when one is given.
 */
package de.obvara.security.app.signature;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.api.IAuthenticationModule;
import de.obvara.aaa.authenticate.module.composite.CompositeAuthenticationModule;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class CommonSignerFactory<D extends CommonDevice, T extends CommonSigner>
		extends CommonSecurityApplicationFactory<D, T> {

	@Override
	protected void basicInitApp(T signer, IArgs args) throws ObjectCreationException {
		super.basicInitApp(signer, args);
		signer.setProcessingMessage(ArgTools.getString(args, "processingMessage", null)); //$NON-NLS-1$
		signer.setSignatureLabel(ArgTools.getString(args, "signatureLabel", null)); //$NON-NLS-1$
		signer.setSignatureEvidence(createSignatureEvidence(args));
		signer.setAuthorizationContext(createAuthorizationContext(args));
		// -1 marks an absent arg, and the signer then keeps its 16384-byte default; any value from
		// 0 up is applied, e.g. approximatedContainerSize=20000 sets 20000.
		int approximatedContainerSize = ArgTools.getIntStrict(args, CommonSigner.ARG_APPROXIMATED_CONTAINER_SIZE,
				-1);
		if (approximatedContainerSize >= 0) {
			signer.setApproximatedContainerSize(approximatedContainerSize);
		}
	}

	protected IAuthenticationModule createAuthenticationModule(IArgs args) throws ObjectCreationException {
		CompositeAuthenticationModule authModule = new CompositeAuthenticationModule();
		authModule.initFromArgs(args);
		return authModule;
	}

	protected IAuthenticationContext createAuthorizationContext(IArgs args) throws ObjectCreationException {
		IAuthenticationModule authenticationModule = createAuthenticationModule(args);
		return authenticationModule.createContext(null);
	}

	protected SignatureEvidence createSignatureEvidence(IArgs args) throws ObjectCreationException {
		Object value = args.get("signatureEvidence");
		if (value == null) {
			return null;
		}
		// Only a ready-made SignatureEvidence object is accepted; any other value type, such as a
		// String, fails creation instead of being ignored.
		if (value instanceof SignatureEvidence) {
			return (SignatureEvidence) value;
		}
		throw new ObjectCreationException("invalid argument");
	}
}
