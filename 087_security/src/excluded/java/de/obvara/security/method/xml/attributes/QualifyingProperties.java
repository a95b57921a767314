/*
 * Exposes the XAdES QualifyingProperties element of a signed XML document as an attribute map
 * keyed by OID. The WellKnownAttributes registry turns an OID into a slash-separated node path.
 * That path is walked below the wrapped element, and the matching elements go to the decoder
 * registered for that OID. getOIDs works the other way: it scans the signed and unsigned
 * containers and maps each child element's path back to an OID. The DOM is read on every call and
 * nothing is cached.
 */
package de.obvara.security.method.xml.attributes;

import de.obvara.security.signature.attribute.IAttribute;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.dom.DOMTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A collection of the document-embedded QualifyingProperties tree that
 * implements the IAttributeMap interface.
 * 
 * This collection only tracks unsigned and signed properties.
 * 
 */
public class QualifyingProperties implements IAttributeMap {

	public static final String SIGNED_DATA_OBJECT_PROPERTIES = "SignedDataObjectProperties"; //$NON-NLS-1$

	public static final String UNSIGNED_DATA_OBJECT_PROPERTIES = "UnsignedDataObjectProperties"; //$NON-NLS-1$

	public static final String UNSIGNED_PROPERTIES = "UnsignedProperties"; //$NON-NLS-1$

	/**
	 * The same separator that join inserts is used to split paths in the lookups, so element names
	 * must not contain it.
	 */
	public static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$

	public static final String SIGNED_PROPERTIES = "SignedProperties"; //$NON-NLS-1$

	/**
	 * The wrapped root; queries run against the live DOM, so later changes to the document are
	 * seen.
	 */
	private final Element qualifyingProperties;

	public static final String SIGNED_SIGNATURE_PROPERTIES = "SignedSignatureProperties"; //$NON-NLS-1$

	public static final String UNSIGNED_SIGNATURE_PROPERTIES = "UnsignedSignatureProperties";

	public QualifyingProperties(Element qualifyingProperties) {
		this.qualifyingProperties = qualifyingProperties;
	}

	/**
	 * True when at least one element sits at the OID's node path, even if no decoder is
	 * registered, so contains can be true while get returns null.
	 */
	public boolean contains(String oid) {
		String nodePath = mapTypeToNodePath(oid);
		List<Element> values = lookupQualifyingPropertyElements(nodePath);
		return !values.isEmpty();
	}

	protected IAttribute decodeAttribute(String oid, List<Element> values)
			throws IOException {
		// An OID with no registered decoder yields null rather than an exception.
		IAttributeDecoder decoder = WellKnownAttributes.get().lookupDecoder(oid);
		if (decoder != null) {
			return decoder.decodeAttribute(values);
		}
		return null;
	}

	@Override
	public IAttribute get(String oid) throws IOException {
		String nodePath = mapTypeToNodePath(oid);
		List<Element> values = lookupQualifyingPropertyElements(nodePath);
		// Null here means nothing exists at the path; decodeAttribute can still return null when
		// no decoder is known.
		if (values.isEmpty()) {
			return null;
		}
		return decodeAttribute(oid, values);
	}

	protected Element getElementByTagNameNS(Element parent, String namespace,
			String tagname) {
		// getElementsByTagNameNS searches all descendants in document order, so this returns the
		// first match at any depth, not only a direct child, or null if there is none.
		NodeList nl = parent.getElementsByTagNameNS(namespace, tagname);
		if (nl.getLength() == 0) {
			return null;
		}
		Element element = (Element) nl.item(0);
		return element;
	}

	public Set<String> getOIDs() {
		// Union of both halves; the HashSet collapses an OID found more than once and has no
		// defined order.
		Set<String> oids = new HashSet<String>();
		oids.addAll(getSignedTypes());
		oids.addAll(getUnsignedTypes());
		return oids;
	}

	protected Set<String> getSignedTypes() {
		HashSet<String> oids = new HashSet<String>();
		// Only containers under SignedProperties are scanned; without a SignedProperties element
		// the set stays empty.
		Element signedProperties = getElementByTagNameNS(qualifyingProperties,
					"http://uri.etsi.org/01903/v1.3.2#",
					SIGNED_PROPERTIES);
		if (signedProperties != null) {
			Element signedSignatureProperties = getElementByTagNameNS(
					signedProperties,
					"http://uri.etsi.org/01903/v1.3.2#",
					SIGNED_SIGNATURE_PROPERTIES);
			if (signedSignatureProperties != null) {
				scanPropertyNodeList(
						signedSignatureProperties
						.getChildNodes(),
						join(SIGNED_PROPERTIES,
								SIGNED_SIGNATURE_PROPERTIES), oids);
			}
			// SignedDataObjectProperties
			Element signedDataObjectProperties = getElementByTagNameNS(
					signedProperties,
					"http://uri.etsi.org/01903/v1.3.2#",
					SIGNED_DATA_OBJECT_PROPERTIES);
			if (signedDataObjectProperties != null) {
				scanPropertyNodeList(
						signedDataObjectProperties.getChildNodes(),
						join(SIGNED_PROPERTIES,
								SIGNED_DATA_OBJECT_PROPERTIES), oids);
			}
		}
		return oids;
	}

	protected Set<String> getUnsignedTypes() {
		HashSet<String> oids = new HashSet<String>();
		// UnsignedSignatureProperties
		Element unsignedProperties = getElementByTagNameNS(qualifyingProperties,
				"http://uri.etsi.org/01903/v1.3.2#", UNSIGNED_PROPERTIES);
		if (unsignedProperties != null) {
			Element usp = getElementByTagNameNS(unsignedProperties,
					"http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties");
			if (usp != null) {
				scanPropertyNodeList(usp.getChildNodes(),
						join(UNSIGNED_PROPERTIES, "UnsignedSignatureProperties"), oids);
			}
			// UnsignedDataObjectProperties
			Element udop = getElementByTagNameNS(unsignedProperties,
					"http://uri.etsi.org/01903/v1.3.2#",
					UNSIGNED_DATA_OBJECT_PROPERTIES);
			if (udop != null) {
				scanPropertyNodeList(udop.getChildNodes(),
						join(UNSIGNED_PROPERTIES, "UnsignedDataObjectProperties"), oids);
			}
		}
		return oids;
	}

	private String join(String prefix, String name) {
		// join("SignedProperties", "SignedSignatureProperties") gives
		// SignedProperties/SignedSignatureProperties.
		return prefix + PATH_SEPARATOR + name;
	}

	private Element lookupElement(String path) {
		Element element = qualifyingProperties;
		String[] elementNames = path.split(PATH_SEPARATOR);
		for (String name : elementNames) {
			NodeList nodeList = element.getElementsByTagNameNS(
					"http://uri.etsi.org/01903/v1.3.2#", name);
			if (nodeList.getLength() > 0) {
				element = (Element) nodeList.item(0);
			} else {
				return null;
			}
		}
		return element;
	}

	/**
	 * Walks every segment but the last one step at a time and returns an empty list as soon as one
	 * is missing. It then collects the elements named by the last segment. For
	 * UnsignedProperties/UnsignedSignatureProperties/RevocationValues, two steps reach
	 * UnsignedSignatureProperties and the RevocationValues elements that DOMTools.getElements
	 * finds there are returned. A path with no separator skips the loop and searches directly
	 * under the root.
	 */
	protected List<Element> lookupQualifyingPropertyElements(String path) {
		Element element = qualifyingProperties;
		String[] elementNames = path.split(PATH_SEPARATOR);
		for (int i = 0; i < elementNames.length - 1; i++) {
			String name = elementNames[i];
			Element subElement = DOMTools.getElement(element, name);
			if (subElement != null) {
				element = subElement;
			} else {
				return Collections.emptyList();
			}
		}
		List<Element> elements = new ArrayList<Element>();
		Element[] subElements = DOMTools.getElements(element,
				elementNames[elementNames.length - 1]);
		for (int i = 0; i < subElements.length; i++) {
			elements.add(subElements[i]);
		}
		return elements;
	}

	private String mapNodePathToType(String path) {
		return WellKnownAttributes.get().mapNodePath2OID(path);
	}

	public String mapTypeToNodePath(String oid) {
		return WellKnownAttributes.get().mapOID2NodePath(oid);
	}

	/**
	 * @param nodes
	 *            DOM nodes from which attributes are collected.
	 * @param path
	 *            The node path of the parent of the nodes.
	 * @param out
	 *            Result argument - accumulates OID strings for the
	 *            attributes of the nodes.
	 */
	private void scanPropertyNodeList(NodeList nodes, String path,
			Set<String> out) {
		for (int i = 0; i < nodes.getLength(); i++) {
			// Only element children are mapped; text and other non-element nodes are skipped.
			if (!(nodes.item(i) instanceof Element)) {
				continue;
			}
			// Each element child maps to the OID for its parent path plus its local name; a
			// RevocationValues child of UnsignedSignatureProperties is looked up as
			// UnsignedProperties/UnsignedSignatureProperties/RevocationValues.
			String nodeName = nodes.item(i).getLocalName();
			String nodePath = join(path, nodeName);
			out.add(mapNodePathToType(nodePath));
		}
	}
}
