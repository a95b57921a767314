package de.obvara.security.method.xml.signature;

import de.obvara.security.app.validation.BasicSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.Level;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The XML signatures (ds:Signature elements) of an XML document.
 */
public class XMLSignatureContainer extends AbstractSignatureContainer<XMLSignatureEntry> {

	private static XMLSignatureFactory xmlSignatureFactory;

	/**
	 * Every ds:Signature element at any depth becomes an entry, in document order.
	 */
	public static XMLSignatureContainer createXMLSignatureContainer(Document xmlDocument) {
		NodeList signatures = xmlDocument.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature"); //$NON-NLS-1$
		return new XMLSignatureContainer(xmlDocument, signatures);
	}

	/**
	 * Parses the XML document at <code>locator</code>.
	 */
	public static XMLSignatureContainer createXMLSignatureContainer(ILocator locator) throws IOException {
		Document xmlDocument;
		try (InputStream inputStream = locator.getInputStream()) {
			xmlDocument = newDocumentBuilderFactory().newDocumentBuilder().parse(inputStream);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
		XMLSignatureContainer signatureContainer = createXMLSignatureContainer(xmlDocument);
		signatureContainer.setLocator(locator);
		return signatureContainer;
	}

	/**
	 * The XMLDSig factory of the Santuario provider.
	 */
	public static synchronized XMLSignatureFactory getXmlSignatureFactory() {
		if (xmlSignatureFactory == null) {
			xmlSignatureFactory = XMLSignatureFactory.getInstance("DOM", new XMLDSigRI()); //$NON-NLS-1$
		}
		return xmlSignatureFactory;
	}

	private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// the signature elements are looked up by namespace
		factory.setNamespaceAware(true);
		// do not resolve external entities from untrusted documents
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setXIncludeAware(false);
		return factory;
	}

	private String baseURI;

	private boolean detached;

	private ILocator externalSignedDataLocator;

	private ILocator locator;

	private final List<XMLSignatureEntry> signatureEntries;

	private final Document xmlDocument;

	protected XMLSignatureContainer(Document xmlDocument, NodeList signatures) {
		super(xmlDocument);
		this.xmlDocument = xmlDocument;
		this.signatureEntries = new ArrayList<>(signatures.getLength());
		for (int i = 0; i < signatures.getLength(); i++) {
			Element signature = (Element) signatures.item(i);
			registerIds(signature);
			signatureEntries.add(new XMLSignatureEntry(this, signature));
		}
	}

	/**
	 * Marks the "Id" attributes within a signature as ids, so that its same-document references
	 * (for example to the signed properties) resolve in a parsed document.
	 */
	private static void registerIds(Element element) {
		if (element.hasAttributeNS(null, "Id")) { //$NON-NLS-1$
			element.setIdAttributeNS(null, "Id", true); //$NON-NLS-1$
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				registerIds((Element) child);
			}
		}
	}

	@Override
	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new BasicSignatureContainerValidator();
	}

	/**
	 * The base URI for relative references: the explicit one, or the one of the locator's file.
	 */
	public String getBaseURI() {
		if (baseURI != null) {
			return baseURI;
		}
		if (locator != null && locator.getFullName() != null) {
			return new File(locator.getFullName()).toURI().toString();
		}
		return null;
	}

	@Override
	public String getContentType() {
		return "text/xml"; //$NON-NLS-1$
	}

	@Override
	public List<XMLSignatureEntry> getEntries() {
		return new ArrayList<>(signatureEntries);
	}

	/**
	 * The entry of <code>signatureElement</code> (the very node), or null.
	 */
	public XMLSignatureEntry getEntry(Node signatureElement) {
		for (XMLSignatureEntry entry : signatureEntries) {
			if (signatureElement == entry.getSignatureElement()) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * The document signed by a detached signature, if known.
	 */
	public ILocator getExternalSignedDataLocator() {
		return externalSignedDataLocator;
	}

	/**
	 * Without a locator the current document is serialized once into memory.
	 */
	@Override
	public ILocator getLocator() {
		if (locator == null) {
			locator = new ByteArrayLocator(serialize(), getTypedName());
		}
		return locator;
	}

	public String getTypedName() {
		if (locator != null) {
			return locator.getTypedName();
		}
		return "signature.xmldsig"; //$NON-NLS-1$
	}

	public Document getXmlDocument() {
		return xmlDocument;
	}

	/**
	 * Detached when marked so or when the signed data is known to be an other document.
	 */
	@Override
	public boolean isDetached() {
		return detached || getExternalSignedDataLocator() != null;
	}

	private byte[] serialize() {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xmlDocument),
					new StreamResult(stream));
			return stream.toByteArray();
		} catch (TransformerException e) {
			PACKAGE.Log.log(Level.SEVERE, "Error serializing xml document: " + e.getLocalizedMessage(), e); //$NON-NLS-1$
			return new byte[0];
		}
	}

	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	public void setExternalSignedDataLocator(ILocator externalSignedDataLocator) {
		this.externalSignedDataLocator = externalSignedDataLocator;
	}

	public void setLocator(ILocator locator) {
		ILocator oldLocator = this.locator;
		this.locator = locator;
		locatorChanged(oldLocator, locator);
	}
}
