package de.obvara.security.method.xml.signing;

import de.obvara.security.method.ades.AdESSignerTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;

import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Supporting methods for the XML signature creation process.
 */
public class XMLSignerTools extends AdESSignerTools {
	/**
	 * One shared factory serves all calls, so it must tolerate concurrent use from static methods.
	 */
	final private static TransformationFactory transformationFactory = new TransformationFactory();

	/** (optional) algorithm URI */
	public static final String TRANSFORM_ALGORITHM = "algorithm";

	/** (optional) expression */
	public static final String TRANSFORM_EXPRESSION = "expression";

	/** (optional ) filter */
	public static final String TRANSFORM_FILTER = "filter";

	/** (optional) the list of transforms for the reference element. */
	public static final String REFERENCE_TRANSFORMS = "transforms";

	/** (optional) the reference URI */
	public static final String REFERENCE_URI = "uri";

	/**
	 * Create a {@link ISignatureTarget} from <code>args</code>.
	 * 
	 * @param args
	 *            The arguments describing the signature target.
	 * @return A {@link ISignatureTarget} configured according to
	 *         <code>args</code>.
	 * @throws ObjectCreationException
	 */
	static public ISignatureTarget createSignatureTarget(final IArgs args)
			throws ObjectCreationException {
		// A null args map leaves the reference URI null and skips straight to the default empty
		// transform list.
		String uri = null;
		if (args != null) {
			uri = (String) args.get(REFERENCE_URI);
		}
		XMLSignatureTarget signatureTarget = new XMLSignatureTarget(uri);
		// Missing "transforms" yields an empty Args, so the loop below runs zero times and the
		// target has no transformations.
		IArgs transformArgs = ArgTools.getArgs(args, REFERENCE_TRANSFORMS,
				Args.create());
		// Transformations are appended in list order; that order is the order the transform chain
		// is built in.
		for (int i = 0; i < transformArgs.size(); i++) {
			signatureTarget.addTransformation(createTransformation(ArgTools
					.toArgs(transformArgs.get(i))));
		}
		return signatureTarget;
	}

	/**
	 * Create a {@link ITransformation} from <code>args</code>.
	 * 
	 * The transformation is configured according to the given args.
	 * 
	 * @param args
	 *            The arguments describing the signature transformation.
	 * 
	 * @return A {@link ITransformation} built according to <code>args</code>.
	 * @throws ObjectCreationException
	 */
	static public ITransformation createTransformation(final IArgs args)
			throws ObjectCreationException {
		// All three values may be null; the factory decides which combination it accepts for the
		// given algorithm.
		String algorithm = ArgTools.getString(args, TRANSFORM_ALGORITHM, null);
		String filter = ArgTools.getString(args, TRANSFORM_FILTER, null);
		String expression = ArgTools.getString(args, TRANSFORM_EXPRESSION,
				null);
		try {
			return transformationFactory.createTransformation(algorithm, filter,
					expression);
		} catch (NoSuchAlgorithmException e) {
			throw new ObjectCreationException(e.getLocalizedMessage(), e);
		}
	}

	public static String getBaseUri(IArgs args) {
		return ArgTools.getString(args, "baseUri", null);
	}

	/**
	 * The sign context parent may be the Document itself or a node inside it; both map to the
	 * owning Document.
	 */
	public static Document getDocument(DOMSignContext domSignContext) {
		Node parent = domSignContext.getParent();
		if (parent instanceof Document)
			return (Document) parent;
		return parent.getOwnerDocument();
	}

	/**
	 * Get the NS prefix map from {@link IArgs}.
	 * 
	 * @param args
	 *            The arguments to extract the prefix/NS map from.
	 * 
	 * @return A (possibly always empty) {@link Map} of NS prefix to URI
	 *         mappings.
	 */
	public static Map<String, String> getNamespaces(IArgs args) {
		// The empty default means callers can iterate the result without a null check.
		return ArgTools.getMap(args, "namespaces", Collections.emptyMap());
	}

	/**
	 * Get the "parentNodeCreate" path from {@link IArgs}.
	 * 
	 * @param args
	 *            The arguments to extract the path from.
	 * 
	 * @return A (nullable) XPath expression.
	 */
	public static String getParentNodeCreate(IArgs args) {
		return ArgTools.getString(args, "parentNodeCreate", null);
	}

	/**
	 * Get the "parentNodeLookup" path from {@link IArgs}.
	 * 
	 * @param args
	 *            The arguments to extract the path from.
	 * 
	 * @return A (nullable) XPath expression.
	 */
	public static String getParentNodeLookup(IArgs args) {
		return ArgTools.getString(args, "parentNodeLookup", null);
	}

	/**
	 * Get the "signatureElementId" from {@link IArgs}.
	 * 
	 * @param args
	 *            The arguments to extract the Id from.
	 * 
	 * @return A (nullable) Id.
	 */
	public static String getSignatureElementId(IArgs args) {
		return ArgTools.getString(args, "signatureElementId", null);
	}

	/**
	 * Should the AdES ETSI_EN_319_132 baseline signature be generated?
	 * 
	 * @param args
	 *            The arguments to extract the value from.
	 * 
	 * @return A boolean flag. Default is <code>false</code>.
	 */
	public static boolean isETSI_119_132(IArgs args) {
		return ArgTools.getBoolean(args, "etsi_119132", false);
	}

	public static String lookupNSPrefix(DOMSignContext domSignContext,
			String nsuri, String defaultPrefix) {
		String prefix = null;
		// Only an Element parent can resolve an in-scope prefix; a Document parent always falls
		// back to the default prefix.
		if (domSignContext.getParent() instanceof Element) {
			prefix = domSignContext.getParent().lookupPrefix(nsuri);
		}
		// A namespace with no declared prefix in scope also takes the default, so the result is
		// null only if defaultPrefix is null.
		if (null == prefix) {
			prefix = defaultPrefix;
		}
		return prefix;
	}

}
