package de.obvara.security.method.pdf.xmp;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.pd.PDSignature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads and writes the XMP metadata stream (/Metadata) of a signature dictionary as a DOM
 * document.
 */
public class MetadataTools {

	public static final COSName DK_Metadata = COSName.constant("Metadata");

	protected static DocumentBuilder createDocumentBuilder() throws IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// XMP packets rely on namespaces such as rdf, so the parser must keep them.
		factory.setNamespaceAware(true);
		try {
			// Any DOCTYPE is rejected, so no external entity or entity expansion is processed.
			// Such input fails as a SAXException and leaves here as an IOException.
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// A parser that does not know the feature also ends up here, as an IOException.
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * @return The metadata of the signature dictionary parsed as XML, or null if it has none.
	 */
	public static Document getMetadataAsDocument(PDSignature signature)
			throws IOException {
		// A missing /Metadata, or one that is not a stream, yields null rather than an error.
		COSObject metadata = signature.cosGetField(DK_Metadata).dereference();
		if (!(metadata instanceof COSStream)) {
			return null;
		}
		byte[] bytes = ((COSStream) metadata).getDecodedBytes();
		// An empty stream also counts as no metadata.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		try {
			return createDocumentBuilder().parse(new ByteArrayInputStream(bytes));
		} catch (SAXException e) {
			// Malformed XML is reported as an IOException that keeps the parser message.
			throw new IOException("Invalid XMP metadata: " + e.getMessage(), e);
		}
	}

	/**
	 * Store the XML document as metadata stream (/Type /Metadata /Subtype /XML) of the signature
	 * dictionary, replacing any previous one.
	 */
	public static void setMetadata(PDSignature signature, Document document)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			// UTF-8 without an XML declaration, so the stream holds just the XMP packet bytes.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
		// A new stream replaces any existing /Metadata entry; nothing of the old one is kept.
		COSStream stream = COSStream.create();
		stream.put(COSName.constant("Type"), COSName.constant("Metadata"));
		stream.put(COSName.constant("Subtype"), COSName.constant("XML"));
		stream.setDecodedBytes(out.toByteArray());
		signature.cosSetField(DK_Metadata, stream);
	}

	private MetadataTools() {
		super();
	}
}
