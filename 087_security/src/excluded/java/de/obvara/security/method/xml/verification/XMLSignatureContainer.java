/*
 * Wraps a parsed XML document as a signature container whose entries are the XMLDSig Signature
 * elements found anywhere in it. Containers come from a DOM, from a locator that is parsed first,
 * or through getSignatureContainer, which caches them per locator on a context and marks them
 * detached when the context holds different data. When no locator was set, getLocator serializes
 * the DOM into an in-memory locator. getBaseURI derives a file URI from the locator unless one was
 * set explicitly. The shared parser factory and XML signature factory are built on first use and
 * kept in static fields.
 */
package de.obvara.security.method.xml.verification;

import de.obvara.security.app.validation.BasicSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorByReference;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.jcp.xml.dsig.internal.dom.ISXMLDSigRI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * {@link ISignatureContainer} implementation for XML signatures.
 * 
 * 
 */
public class XMLSignatureContainer extends AbstractSignatureContainer {
	/**
	 * Key of the context attribute that holds the map from locator to cached container.
	 */
	final private static Attribute ATTR_SIGNATURECONTAINERS = new Attribute(
			"signatureContainers"); //$NON-NLS-1$

	private static DocumentBuilderFactory documentBuilderFactory;

	private static final ILogger Log = PACKAGE.Log;

	private static XMLSignatureFactory xmlSignatureFactory;

	public static XMLSignatureContainer createXMLSignatureContainer(
			Document xmlDocument) {
		// Matching by namespace and local name finds Signature elements at any depth and with any
		// prefix; a document without them yields a container with no entries.
		NodeList signatures = xmlDocument.getElementsByTagNameNS(
				"http://www.w3.org/2000/09/xmldsig#", "Signature"); //$NON-NLS-1$
		return new XMLSignatureContainer(xmlDocument, signatures);
	}

	public static XMLSignatureContainer createXMLSignatureContainer(
			ILocator locator) throws IOException {
		Document xmlDocument = null;
		try (InputStream inputStream = locator.getInputStream()) {
			// The builder is namespace-aware, which the namespace-based lookup in the other
			// factory method depends on; parser setup and parse errors surface as IOException, and
			// the stream is closed either way.
			DocumentBuilder documentBuilder = newDocumentBuilder();
			xmlDocument = documentBuilder.parse(inputStream);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
		XMLSignatureContainer signatureContainer = createXMLSignatureContainer(xmlDocument);
		// Set after construction so that getTypedName, getBaseURI and getLocator use the source
		// locator instead of their fallbacks.
		signatureContainer.setLocator(locator);
		return signatureContainer;
	}

	public static XMLSignatureContainer getSignatureContainer(Object context,
			ILocator locator) throws IOException {
		XMLSignatureContainer signatureContainer = null;
		Map<ILocator, XMLSignatureContainer> map = null;
		// Only contexts with attribute support get caching; for any other context a new container
		// is parsed on every call.
		if (context instanceof IAttributeSupport) {
			//
			IAttributeSupport support = (IAttributeSupport) context;
			//
			@SuppressWarnings("unchecked")
			Map<ILocator, XMLSignatureContainer> attr = (Map<ILocator, XMLSignatureContainer>) support
					.getAttribute(ATTR_SIGNATURECONTAINERS);
			map = attr;
			if (map == null) {
				map = new HashMap<ILocator, XMLSignatureContainer>();
				support.setAttribute(ATTR_SIGNATURECONTAINERS, map);
			} else {
				// A cache hit is returned as is, so the detached-data check below runs only when
				// the container is first created.
				signatureContainer = map.get(locator);
			}
		}
		if (signatureContainer == null) {
			signatureContainer = createXMLSignatureContainer(locator);
			if (context instanceof ILocatorSupport) {
				// When the context carries its own locator and it differs from the one being
				// parsed, the signature is stored apart from the data, so the context is recorded
				// by reference as the signed data and isDetached becomes true.
				ILocatorSupport locatorSupport = (ILocatorSupport) context;
				//
				if (!locator.equals(locatorSupport.getLocator())) {
					// signature != signed data, so remember the explicit data
					// locator
					signatureContainer
							.setExternalSignedDataLocator(new LocatorByReference(
									locatorSupport));
				}
			}
			if (map != null) {
				map.put(locator, signatureContainer);
			}
		}
		return signatureContainer;
	}

	public static XMLSignatureFactory getXmlSignatureFactory() {
		if (xmlSignatureFactory == null) {
			// Created once with the ISXMLDSigRI provider for the DOM mechanism and reused by all
			// later callers.
			xmlSignatureFactory = XMLSignatureFactory.getInstance(
					"DOM", new ISXMLDSigRI()); //$NON-NLS-1$
		}
		return xmlSignatureFactory;
	}

	private static DocumentBuilder newDocumentBuilder()
			throws ParserConfigurationException {
		// The configured factory is cached; each call still returns a fresh builder from it.
		if (documentBuilderFactory == null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// do not resolve external entities from untrusted documents
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setXIncludeAware(false);
			documentBuilderFactory = factory;
		}
		return documentBuilderFactory.newDocumentBuilder();
	}

	private ILocator externalSignedDataLocator;

	private ILocator locator;

	private String baseURI;

	final private List<XMLSignatureEntry> signatureEntries;

	final private Document xmlDocument;

	/**
	 * The superclass receives the document first; the entries are built afterwards, and each holds
	 * a reference to this container.
	 */
	protected XMLSignatureContainer(Document xmlDocument, NodeList signatures) {
		super(xmlDocument);
		//
		this.xmlDocument = xmlDocument;
		this.signatureEntries = createSignatureEntries(signatures);
	}

	public boolean containsManifests() {
		for (XMLSignatureEntry entry : getEntries()) {
			if (entry.containsManifests()) {
				return true;
			}
		}
		return false;
	}

	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new BasicSignatureContainerValidator();
	}

	private List<XMLSignatureEntry> createSignatureEntries(NodeList signatures) {
		List<XMLSignatureEntry> list = new ArrayList<XMLSignatureEntry>(
				signatures.getLength());
		for (int i = 0; i < signatures.getLength(); i++) {
			list.add(new XMLSignatureEntry(this, (Element) signatures.item(i)));
		}
		return list;
	}

	/**
	 * @return the baseURI
	 */
	public String getBaseURI() {
		// An explicitly set base URI wins; otherwise the locator's full name is turned into a file
		// URI, e.g. /tmp/doc.xml gives file:/tmp/doc.xml, and without a locator the result is
		// null.
		if (baseURI != null) {
			return baseURI;
		}
		if (locator != null) {
			File file = new File(locator.getFullName());
			URI uri = file.toURI();
			if (uri != null) {
				return uri.toString();
			}
		}
		return null;
	}

	public String getContentType() {
		return "text/xml"; //$NON-NLS-1$
	}

	public List<XMLSignatureEntry> getEntries() {
		// Returns a copy, so callers cannot add or remove entries of the container.
		return new ArrayList<>(signatureEntries);
	}

	public XMLSignatureEntry getEntry(Node signatureElement) {
		for (XMLSignatureEntry entry : getEntries()) {
			// Matches by object identity, so the node must come from this container's own DOM; an
			// equal node from another parse yields null.
			if (signatureElement == entry.getSignatureElement()) {
				return entry;
			}
		}
		return null;
	}

	public ILocator getExternalSignedDataLocator() {
		return externalSignedDataLocator;
	}

	public ILocator getLocator() {
		if (locator == null) {
			// getTypedName runs while the locator field is still null, so an in-memory locator
			// built here is always named signature.xmldsig.
			byte[] documentData = getTransformedDocument();
			locator = new ByteArrayLocator(documentData, getTypedName());
		}
		return locator;
	}

	private byte[] getTransformedDocument() {
		byte[] transformedDocument;
		try {
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// An identity transform writes the whole DOM as bytes, including any changes made to
			// it since parsing.
			transformer.transform(new DOMSource(xmlDocument), new StreamResult(
					stream));
			transformedDocument = stream.toByteArray();
		} catch (TransformerException e) {
			Log.log(Level.SEVERE,
					"Error serializing xml document:" //$NON-NLS-1$
							+ e.getLocalizedMessage(), new Object[] { e });
			transformedDocument = e.getLocalizedMessage().getBytes();
		}
		return transformedDocument;
	}

	public String getTypedName() {
		if (locator != null) {
			return locator.getTypedName();
		}
		return "signature.xmldsig"; //$NON-NLS-1$
	}

	public boolean isDetached() {
		// True only when getSignatureContainer or a caller has set an external signed-data
		// locator.
		return getExternalSignedDataLocator() != null;
	}

	/**
	 * @param baseURI
	 *            the baseURI to set
	 */
	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
	}

	/**
	 * @param externalSignedDataLocator
	 *            the externalSignedDataLocator to set
	 */
	public void setExternalSignedDataLocator(
			ILocator externalSignedDataLocator) {
		this.externalSignedDataLocator = externalSignedDataLocator;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

}
