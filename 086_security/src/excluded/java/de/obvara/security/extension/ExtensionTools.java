package de.obvara.security.extension;

import de.obvara.security.extension.common.CommonX509Extension;
import de.obvara.security.extension.common.X509ExtensionFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * Tools for working with X509 Extensions
 * 
 */
public class ExtensionTools {

	/**
	 * Create an X509 extension from an abstract argument object.
	 * 
	 * @param arg
	 *            A instance of {@link IArgs}. The args conatins
	 * 
	 *            <ul>
	 *            <li><code>oid</code> (req) - holds the OID of the extension</li>
	 *            <li><code>der</code> (opt) - holds the DER encoded value of the extension
	 *            </ul>
	 *            or alternatively an instance of {@link IX509Extension}.
	 * @return An instance of {@link IX509Extension}
	 */
	public static IX509Extension createExtension(Object arg) {
		// An IX509Extension passes through unchanged, so callers may mix ready objects and
		// argument maps in one list.
		if (arg instanceof IX509Extension) {
			return (IX509Extension) arg;
		} else if (arg instanceof IArgs) {
			String oid = ArgTools.getString((IArgs) arg, "oid", null);
			// The oid is required because the factory picks the extension type by it; a missing
			// der is passed on as null.
			if (oid == null) {
				throw new IllegalArgumentException("extension: oid missing");
			}
			byte[] ext = ArgTools.getByteArray((IArgs) arg, "der", null);
			IX509Extension extension = X509ExtensionFactory.get().create(oid,
					ext);
			// Criticality is only touched when the key is present, so a missing key keeps whatever
			// default the created extension has.
			if (((IArgs) arg).isDefined("critical")) {
				boolean critical = ArgTools.getBool((IArgs) arg, "critical",
						false);
				((CommonX509Extension) extension).setCritical(critical);
			}
			return extension;
		} else {
			// Any other type, including null, is rejected.
			throw new IllegalArgumentException("extension");
		}
	}

	/**
	 * Convert a list of extensions definitions from an IArgs object to a list
	 * of {@link IX509Extension} objects.
	 * 
	 * @param args
	 * @param key
	 *            The key for the array of extension properties in
	 * @return A list of {@link IX509Extension}
	 */
	public static List<IX509Extension> getExtensions(IArgs args, String key) {
		List<IX509Extension> result = new ArrayList<IX509Extension>();
		// A missing key yields an empty Args, so the result is an empty list rather than an
		// exception.
		IArgs ext = ArgTools.getArgs(args, key, Args.create());
		for (int i = 0; i < ext.size(); i++) {
			// Entries are read by index, which assumes the nested args are array-like; each entry
			// goes through createExtension and may throw.
			result.add(createExtension(ext.get(i)));
		}
		return result;
	}

	private ExtensionTools() {
		super();
	}

}
