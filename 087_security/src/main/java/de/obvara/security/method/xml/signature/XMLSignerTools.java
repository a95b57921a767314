package de.obvara.security.method.xml.signature;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Transform;

/**
 * Creates signature targets and transformations from their argument descriptions.
 */
public class XMLSignerTools {

	/** the reference URI */
	public static final String REFERENCE_URI = "uri"; //$NON-NLS-1$

	/** the list of transforms of the reference */
	public static final String REFERENCE_TRANSFORMS = "transforms"; //$NON-NLS-1$

	/** the algorithm URI of a transform */
	public static final String TRANSFORM_ALGORITHM = "algorithm"; //$NON-NLS-1$

	/** the XPath expression of a transform */
	public static final String TRANSFORM_EXPRESSION = "expression"; //$NON-NLS-1$

	/** the XPath filter 2.0 operation of a transform */
	public static final String TRANSFORM_FILTER = "filter"; //$NON-NLS-1$

	/**
	 * The digest algorithm of an XMLDSig digest method URI, or null.
	 */
	public static DigestAlgorithm getDigestAlgorithm(String digestMethodURI) {
		if (DigestMethod.SHA1.equals(digestMethodURI)) {
			return DigestAlgorithm.ALG_SHA1;
		}
		if (DigestMethod.SHA256.equals(digestMethodURI)) {
			return DigestAlgorithm.ALG_SHA256;
		}
		if (DigestMethod.SHA384.equals(digestMethodURI)) {
			return DigestAlgorithm.ALG_SHA384;
		}
		if (DigestMethod.SHA512.equals(digestMethodURI)) {
			return DigestAlgorithm.ALG_SHA512;
		}
		return null;
	}

	/**
	 * A reference target from <code>args</code>: its "uri" and its "transforms" in order.
	 */
	public static ISignatureTarget createSignatureTarget(IArgs args) throws ObjectCreationException {
		String uri = null;
		if (args != null) {
			uri = ArgTools.getString(args, REFERENCE_URI, null);
		}
		XMLSignatureTarget target = new XMLSignatureTarget(uri);
		IArgs transforms = ArgTools.getArgs(args, REFERENCE_TRANSFORMS, Args.create());
		for (int i = 0; i < transforms.size(); i++) {
			target.addTransformation(createTransformation(ArgTools.toArgs(transforms.get(i))));
		}
		return target;
	}

	/**
	 * A transformation from <code>args</code>: an XPath filter 2.0 transformation when a filter is
	 * given, otherwise the transformation of the algorithm URI.
	 */
	public static ITransformation createTransformation(IArgs args) throws ObjectCreationException {
		String algorithm = ArgTools.getString(args, TRANSFORM_ALGORITHM, null);
		String filter = ArgTools.getString(args, TRANSFORM_FILTER, null);
		String expression = ArgTools.getString(args, TRANSFORM_EXPRESSION, null);
		if (filter != null || Transform.XPATH2.equals(algorithm)) {
			if (filter == null || expression == null) {
				throw new ObjectCreationException("XPath filter transformation needs filter and expression"); //$NON-NLS-1$
			}
			return new XPath2Transformation(filter, expression);
		}
		if (algorithm == null) {
			throw new ObjectCreationException("transformation without algorithm"); //$NON-NLS-1$
		}
		return new Transformation(algorithm);
	}

	private XMLSignerTools() {
		// no instances
	}
}
