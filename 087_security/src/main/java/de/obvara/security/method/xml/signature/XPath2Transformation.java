package de.obvara.security.method.xml.signature;

import de.obvara.tools.functor.ArgTools;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.spec.XPathFilter2ParameterSpec;
import javax.xml.crypto.dsig.spec.XPathType;

/**
 * XPath Filter 2.0: the nodes selected by the expression are intersected with, subtracted from or
 * united with the referenced data.
 */
public class XPath2Transformation extends Transformation {

	/**
	 * @param filter
	 *            "intersect", "subtract" or "union"
	 * @param expression
	 *            the XPath expression
	 */
	public XPath2Transformation(String filter, String expression) {
		super(Transform.XPATH2);
		put(XMLSignerTools.TRANSFORM_FILTER, filter);
		put(XMLSignerTools.TRANSFORM_EXPRESSION, expression);
	}

	@Override
	public Transform createTransform(XMLSignatureFactory factory)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		// The filter name is mapped here, on each call, so an invalid name stored by the
		// constructor surfaces only now, as InvalidAlgorithmParameterException.
		XPathType xpath = new XPathType(getExpression(), toFilter(getFilter()));
		// Exactly one XPath step per transform: the spec gets a single-element list.
		return factory.newTransform(getAlgorithm(),
				new XPathFilter2ParameterSpec(Collections.singletonList(xpath)));
	}

	public String getExpression() {
		return ArgTools.getString(this, XMLSignerTools.TRANSFORM_EXPRESSION, null);
	}

	public String getFilter() {
		return ArgTools.getString(this, XMLSignerTools.TRANSFORM_FILTER, null);
	}

	/**
	 * Case is ignored, so "Union" and "UNION" both give UNION; null or any other name throws.
	 */
	private XPathType.Filter toFilter(String name) throws InvalidAlgorithmParameterException {
		if ("intersect".equalsIgnoreCase(name)) { //$NON-NLS-1$
			return XPathType.Filter.INTERSECT;
		}
		if ("subtract".equalsIgnoreCase(name)) { //$NON-NLS-1$
			return XPathType.Filter.SUBTRACT;
		}
		if ("union".equalsIgnoreCase(name)) { //$NON-NLS-1$
			return XPathType.Filter.UNION;
		}
		throw new InvalidAlgorithmParameterException("invalid XPath filter: " + name); //$NON-NLS-1$
	}
}
