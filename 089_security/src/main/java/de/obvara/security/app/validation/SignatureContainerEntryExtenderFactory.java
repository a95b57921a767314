/*
 * Provides one shared factory that obtains an extender for a signature container entry by adapting
 * the entry itself to ISignatureContainerEntryExtender.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.functor.IArgs;

@SingletonClass
public class SignatureContainerEntryExtenderFactory {

	/**
	 * Created eagerly when the class loads; get always returns this same instance.
	 */
	private static final SignatureContainerEntryExtenderFactory Active = new SignatureContainerEntryExtenderFactory();

	public static SignatureContainerEntryExtenderFactory get() {
		return Active;
	}

	public ISignatureContainerEntryExtender createExtender(
			ISignatureContainerEntry signatureContainerEntry, IArgs args) {
		// If the entry offers no extender adapter, the null result goes straight to the caller.
		return AdapterTools
				.getAdapter(signatureContainerEntry,
						ISignatureContainerEntryExtender.class, null);
	}

}
