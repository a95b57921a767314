package de.obvara.security.extension;

import de.obvara.security.extension.common.CommonX509Extension;
import de.obvara.security.extension.common.X509ExtensionFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * A small collection of useful methods related to extensions.
 * 
 */
public class ExtensionTools {

	/**
	 * Factory for extensions based on IArgs.
	 * 
	 * @param object
	 * @return
	 */
	static public IX509Extension createExtension(Object object) {
		// Existing extensions pass through unchanged, so the input may mix ready objects and
		// argument maps.
		if (object instanceof IX509Extension) {
			return (IX509Extension) object;
		} else if (object instanceof IArgs) {
			IArgs args = (IArgs) object;
			String oid = ArgTools.getString(args, "oid", null); //$NON-NLS-1$
			if (oid == null) {
				// The oid is the only required key; der may be absent and is passed to the factory
				// as null.
				throw new IllegalArgumentException("extension: oid missing");
			}
			byte[] der = ArgTools.getByteArray(args, "der", null);
			IX509Extension extension = X509ExtensionFactory.get().create(oid,
					der);
			// The critical flag is only applied when the key is defined, otherwise the factory
			// default stays. The cast requires the factory to return a CommonX509Extension, or a
			// ClassCastException follows.
			if (args.isDefined("critical")) {
				((CommonX509Extension) extension).setCritical(ArgTools
						.getBoolStrict(args, "critical", false));
			}
			return extension;
		}
		// Any other type, including null, is rejected.
		throw new IllegalArgumentException("extension");
	}

	/**
	 * The extensions in {@code args} with the key {@code name}
	 * 
	 * @param args
	 * @param name
	 * @return List<IX509Extension>
	 */
	static public List<IX509Extension> getExtensions(IArgs args, String name) {
		List<IX509Extension> result = new ArrayList<>();
		// A missing entry yields an empty list, never null. Entries are read by index, so order is
		// preserved.
		IArgs extensions = ArgTools.getArgs(args, name, Args.create());
		for (int i = 0; i < extensions.size(); i++) {
			Object oExtension = extensions.get(i);
			result.add(createExtension(oExtension));
		}
		return result;
	}

	/**
	 * Static utility holder only.
	 */
	private ExtensionTools() {
		// prevent instantiation
	}
}
