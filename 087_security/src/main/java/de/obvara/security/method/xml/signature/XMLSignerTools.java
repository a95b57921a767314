package de.obvara.security.method.xml.signature;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.HashMap;
import java.util.Map;

import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Transform;

/**
 * Creates signature targets and transformations from their argument descriptions.
 */
public class XMLSignerTools {

	/**
	 * The digest algorithms of the XMLDSig digest method URIs.
	 */
	private static final Map<String, DigestAlgorithm> DIGEST_METHODS = new HashMap<>();

	static {
		// This table is wider than getDigestMethodURI. It also recognizes SHA-224, RIPEMD-160 and
		// SHA-3, which this package cannot sign with.
		DIGEST_METHODS.put(DigestMethod.SHA1, DigestAlgorithm.ALG_SHA1);
		DIGEST_METHODS.put("http://www.w3.org/2001/04/xmldsig-more#sha224", DigestAlgorithm.ALG_SHA224); //$NON-NLS-1$
		DIGEST_METHODS.put(DigestMethod.SHA256, DigestAlgorithm.ALG_SHA256);
		DIGEST_METHODS.put("http://www.w3.org/2001/04/xmldsig-more#sha384", DigestAlgorithm.ALG_SHA384); //$NON-NLS-1$
		DIGEST_METHODS.put(DigestMethod.SHA512, DigestAlgorithm.ALG_SHA512);
		DIGEST_METHODS.put("http://www.w3.org/2001/04/xmlenc#ripemd160", DigestAlgorithm.ALG_RIPEMD160); //$NON-NLS-1$
		DIGEST_METHODS.put("http://www.w3.org/2007/05/xmldsig-more#sha3-256", DigestAlgorithm.ALG_SHA3_256); //$NON-NLS-1$
		DIGEST_METHODS.put("http://www.w3.org/2007/05/xmldsig-more#sha3-384", DigestAlgorithm.ALG_SHA3_384); //$NON-NLS-1$
		DIGEST_METHODS.put("http://www.w3.org/2007/05/xmldsig-more#sha3-512", DigestAlgorithm.ALG_SHA3_512); //$NON-NLS-1$
	}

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
	 * The digest algorithm of an XMLDSig digest method URI; the unknown algorithm for other URIs.
	 */
	public static DigestAlgorithm getDigestAlgorithm(String digestMethodURI) {
		DigestAlgorithm algorithm = DIGEST_METHODS.get(digestMethodURI);
		return algorithm == null ? DigestAlgorithm.ALG_UNKNOWN : algorithm;
	}

	/**
	 * A reference target from <code>args</code>: its "uri" and its "transforms" in order.
	 */
	public static ISignatureTarget createSignatureTarget(IArgs args) throws ObjectCreationException {
		String uri = null;
		// Null args give a target with a null URI.
		if (args != null) {
			uri = ArgTools.getString(args, REFERENCE_URI, null);
		}
		XMLSignatureTarget target = new XMLSignatureTarget(uri);
		IArgs transforms = ArgTools.getArgs(args, REFERENCE_TRANSFORMS, Args.create());
		// Transformations keep their listed order, which is the order they are applied in.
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
		// A filter selects the XPath filter 2.0 transformation even when another algorithm is
		// named.
		if (filter != null || Transform.XPATH2.equals(algorithm)) {
			// The filter 2.0 transformation needs both the operation and the expression.
			if (filter == null || expression == null) {
				throw new ObjectCreationException("XPath filter transformation needs filter and expression"); //$NON-NLS-1$
			}
			return new XPath2Transformation(filter, expression);
		}
		// Without a filter, an algorithm URI is required.
		if (algorithm == null) {
			throw new ObjectCreationException("transformation without algorithm"); //$NON-NLS-1$
		}
		return new Transformation(algorithm);
	}

	private XMLSignerTools() {
		// no instances
	}
}
