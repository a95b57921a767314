package de.obvara.security.method.xades.marshalling;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Supplies fixed namespace prefixes to the JAXB marshaller so the serialized XAdES uses stable,
 * readable prefixes.
 */
public class XAdESNamespacePrefixMapper extends NamespacePrefixMapper {

	private Map<String, String> namespaceMap = new HashMap<>();

	/**
	 * Returns the registered prefix for the namespace, or the suggested prefix
	 * if none is registered.
	 */
	@Override
	public String getPreferredPrefix(String namespaceUri, String prefix,
			boolean baseUri) {
		return namespaceMap.getOrDefault(namespaceUri, prefix);
	}

	/**
	 * Register a namespace with a preferred prefix that marshalers (and
	 * marshalling methods) can use to generate code in this namespace.
	 * 
	 * @see {@link NamespacePrefixMapper}
	 * 
	 * @param namespaceUri
	 * @param prefix
	 */
	public void registerNamespacePrefix(String namespaceUri, String prefix) {
		// Registering the same namespace again replaces its earlier prefix.
		namespaceMap.put(namespaceUri, prefix);
	}

	public XAdESNamespacePrefixMapper() {
		super();
		// Namespaces not registered here keep whatever prefix JAXB suggests.
		registerNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132");
		registerNamespacePrefix("http://uri.etsi.org/01903/v1.4.1#", "xades141");
		registerNamespacePrefix("http://www.w3.org/2000/09/xmldsig#", "ds");
		registerNamespacePrefix("http://www.w3.org/2009/xmldsig11#", "ds11");
	}

}
