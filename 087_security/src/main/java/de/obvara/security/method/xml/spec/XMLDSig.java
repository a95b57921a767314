package de.obvara.security.method.xml.spec;

import de.obvara.tools.documentation.Specification;

import org.w3._2000._09.xmldsig.ObjectFactory;

/**
 * Auxiliary specification based methods for XMLDSig.
 * 
 * For certain operations, not all element right now may be implemented as
 * direct methods.
 * 
 */
public class XMLDSig {

	/**
	 * Prefixes below are the defaults used when no prefix for the namespace is already in scope.
	 */
	@Specification(title = "XMLDSig", description = "XML Signature Syntax and Processing Version 1.1", link = "https://www.w3.org/TR/xmldsig-core1/")
	public static final String SPEC = "XMLDSIG";

	public static final ObjectFactory OF = new ObjectFactory();

	public static final String XMLNS = "http://www.w3.org/2000/09/xmldsig#";

	public static final String XMLNS_PREFIX = "ds";

	public static final String XMLNS_11 = "http://www.w3.org/2009/xmldsig11#";

	public static final String XMLNS_11_PREFIX = "ds11";
	
	/**
	 * These namespaces carry algorithm identifiers, so no element prefix is defined for them.
	 */
	public static final String XMLNS_RFC4051 = "http://www.w3.org/2001/04/xmldsig-more#";

	public static final String XMLNS_RFC6931 = "http://www.w3.org/2007/05/xmldsig-more#";

	public static final String XMLNS_XMLENC = "http://www.w3.org/2001/04/xmlenc#";
}
