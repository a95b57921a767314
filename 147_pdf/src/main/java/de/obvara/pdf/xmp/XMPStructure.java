package de.obvara.pdf.xmp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.pd.PDDocument;

/**
 * The XMP metadata of a document (the /Metadata stream of the catalog) as a DOM. When it is
 * persisted, the document information (title, author, subject, keywords, creator, producer,
 * dates) is written into it first.
 */
public class XMPStructure {

	public static final String NS_DC = "http://purl.org/dc/elements/1.1/"; //$NON-NLS-1$

	public static final String NS_PDF = "http://ns.adobe.com/pdf/1.3/"; //$NON-NLS-1$

	public static final String NS_PDFAID = "http://www.aiim.org/pdfa/ns/id/"; //$NON-NLS-1$

	public static final String NS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$

	public static final String NS_X = "adobe:ns:meta/"; //$NON-NLS-1$

	public static final String NS_XML = "http://www.w3.org/XML/1998/namespace"; //$NON-NLS-1$

	public static final String NS_XMP = "http://ns.adobe.com/xap/1.0/"; //$NON-NLS-1$

	/**
	 * Identity key for caching the structure on the document; no other object equals it.
	 */
	private static final Object ATTR_XMP = new Object();

	private static final COSName DK_Metadata = COSName.constant("Metadata"); //$NON-NLS-1$

	private static final COSName CN_Type_Metadata = COSName.constant("Metadata"); //$NON-NLS-1$

	private static final COSName CN_Subtype_XML = COSName.constant("XML"); //$NON-NLS-1$

	/**
	 * The XMP structure of <code>doc</code> (one per document).
	 */
	public static XMPStructure createFromCos(COSDocument doc) {
		PDDocument pdDoc = PDDocument.createFromCos(doc);
		// Locking the document makes concurrent callers share one instance instead of each
		// creating and storing its own.
		synchronized (pdDoc) {
			XMPStructure result = (XMPStructure) pdDoc.getAttribute(ATTR_XMP);
			if (result == null) {
				result = new XMPStructure(pdDoc);
				pdDoc.setAttribute(ATTR_XMP, result);
			}
			return result;
		}
	}

	protected static String toXmpDate(String pdfDate) {
		if (pdfDate == null) {
			return null;
		}
		// "D:YYYYMMDDHHmmSS+HH'mm'" becomes "YYYY-MM-DDTHH:mm:SS+HH:mm". Fewer than four
		// characters after "D:" give null.
		String s = pdfDate.startsWith("D:") ? pdfDate.substring(2) : pdfDate; //$NON-NLS-1$
		if (s.length() < 4) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.substring(0, 4));
		String[] separators = { "-", "-", "T", ":", ":" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		String[] defaults = { "01", "01", "00", "00", "00" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		int pos = 4;
		for (int i = 0; i < 5; i++) {
			sb.append(separators[i]);
			// A field is taken when two characters remain and the first is a digit. Otherwise its
			// default is used and the position stays, so "D:YYYYMM" gives "YYYY-MM-01T00:00:00".
			if (s.length() >= pos + 2 && Character.isDigit(s.charAt(pos))) {
				sb.append(s, pos, pos + 2);
				pos += 2;
			} else {
				sb.append(defaults[i]);
			}
		}
		// Whatever follows the seconds is the zone. "Z" is copied, and "+" or "-" needs at least
		// two digits, with minutes defaulting to "00"; anything else adds no zone.
		String zone = s.length() > pos ? s.substring(pos) : ""; //$NON-NLS-1$
		if (zone.startsWith("Z")) { //$NON-NLS-1$
			sb.append('Z');
		} else if (zone.startsWith("+") || zone.startsWith("-")) { //$NON-NLS-1$ //$NON-NLS-2$
			String digits = zone.replaceAll("[^0-9]", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (digits.length() >= 2) {
				sb.append(zone.charAt(0)).append(digits, 0, 2).append(':')
						.append(digits.length() >= 4 ? digits.substring(2, 4) : "00"); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}

	private Document dom;

	private final PDDocument pdDoc;

	private XMPStructureException readError;

	protected XMPStructure(PDDocument pdDoc) {
		this.pdDoc = pdDoc;
		// A parse error is kept instead of thrown, so the constructor never fails and dom stays
		// null. A missing stream also leaves dom null.
		try {
			COSStream stream = getMetadataStream();
			if (stream != null) {
				dom = parse(stream.getDecodedBytes());
			}
		} catch (XMPStructureException e) {
			readError = e;
		}
	}

	protected Element createEmptyPacket() throws XMPStructureException {
		// The packet holds only x:xmpmeta and an empty rdf:RDF. dom is set before getRDF, so
		// getDocument does not come back here.
		String packet = "<x:xmpmeta xmlns:x=\"" + NS_X + "\"><rdf:RDF xmlns:rdf=\"" + NS_RDF //$NON-NLS-1$ //$NON-NLS-2$
				+ "\"/></x:xmpmeta>"; //$NON-NLS-1$
		dom = parse(packet.getBytes(StandardCharsets.UTF_8));
		return getRDF();
	}

	/**
	 * @return the metadata as DOM (a new empty one if the document has none)
	 */
	public Document getDocument() throws XMPStructureException {
		if (dom == null) {
			// Unreadable metadata is never replaced by an empty packet; every call throws the same
			// error.
			if (readError != null) {
				throw readError;
			}
			createEmptyPacket();
		}
		return dom;
	}

	protected COSStream getMetadataStream() {
		// The result of cosGetField is tested with isNull, not compared with Java null.
		COSObject metadata = pdDoc.getCatalog().cosGetField(DK_Metadata);
		return metadata.isNull() ? null : metadata.asStream();
	}

	protected Element getRDF() throws XMPStructureException {
		// The first rdf:RDF in document order is used.
		NodeList list = getDocument().getElementsByTagNameNS(NS_RDF, "RDF"); //$NON-NLS-1$
		if (list.getLength() == 0) {
			throw new XMPStructureException("no rdf:RDF in XMP metadata"); //$NON-NLS-1$
		}
		return (Element) list.item(0);
	}

	/**
	 * @return the property element <code>prefix:name</code> of namespace <code>ns</code>,
	 *         made (in a description of its own) if missing
	 */
	protected Element getOrCreateProperty(String ns, String prefix, String name)
			throws XMPStructureException {
		Element rdf = getRDF();
		Element description = null;
		// Descriptions are searched in order, and the first that holds the property as an
		// attribute or as a descendant element wins.
		for (Node node = rdf.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element) || !"Description".equals(node.getLocalName())) { //$NON-NLS-1$
				continue;
			}
			Element candidate = (Element) node;
			// The attribute form becomes an element with the same qualified name, so its prefix is
			// kept and children can be added.
			Attr attribute = candidate.getAttributeNodeNS(ns, name);
			if (attribute != null) {
				Element property = getDocument().createElementNS(ns, attribute.getNodeName());
				property.setTextContent(attribute.getValue());
				candidate.removeAttributeNode(attribute);
				candidate.appendChild(property);
				return property;
			}
			NodeList properties = candidate.getElementsByTagNameNS(ns, name);
			if (properties.getLength() > 0) {
				return (Element) properties.item(0);
			}
			// A description is reused only if the namespace has a prefix in scope there; that
			// prefix then wins over the given one.
			if (description == null && candidate.lookupPrefix(ns) != null) {
				description = candidate;
			}
		}
		// Otherwise a new rdf:Description with rdf:about="" declares the prefix itself.
		if (description == null) {
			description = getDocument().createElementNS(NS_RDF, "rdf:Description"); //$NON-NLS-1$
			description.setAttributeNS(NS_RDF, "rdf:about", ""); //$NON-NLS-1$ //$NON-NLS-2$
			description.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + prefix, ns); //$NON-NLS-1$ //$NON-NLS-2$
			rdf.appendChild(description);
		}
		String usedPrefix = description.lookupPrefix(ns);
		Element property = getDocument().createElementNS(ns,
				(usedPrefix == null ? prefix : usedPrefix) + ":" + name); //$NON-NLS-1$
		description.appendChild(property);
		return property;
	}

	protected Document parse(byte[] bytes) throws XMPStructureException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// A DOCTYPE makes parsing fail. A parser without this feature fails at setFeature,
			// which is reported like invalid metadata.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			throw new XMPStructureException("invalid XMP metadata: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Write the document information into the metadata and store it in the document.
	 */
	public void persist() throws XMPStructureException {
		// Called first so an unreadable packet throws before anything changes.
		getDocument();
		// A null value from the document information removes the property.
		setLangAlt(NS_DC, "dc", "title", pdDoc.getTitle()); //$NON-NLS-1$ //$NON-NLS-2$
		setLangAlt(NS_DC, "dc", "description", pdDoc.getSubject()); //$NON-NLS-1$ //$NON-NLS-2$
		setSeq(NS_DC, "dc", "creator", pdDoc.getAuthor()); //$NON-NLS-1$ //$NON-NLS-2$
		setSimple(NS_DC, "dc", "format", "application/pdf"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		setSimple(NS_PDF, "pdf", "Keywords", pdDoc.getKeywords()); //$NON-NLS-1$ //$NON-NLS-2$
		setSimple(NS_PDF, "pdf", "Producer", pdDoc.getProducer()); //$NON-NLS-1$ //$NON-NLS-2$
		setSimple(NS_XMP, "xmp", "CreatorTool", pdDoc.getCreator()); //$NON-NLS-1$ //$NON-NLS-2$
		setSimple(NS_XMP, "xmp", "CreateDate", toXmpDate(pdDoc.getCreationDateString())); //$NON-NLS-1$ //$NON-NLS-2$
		String modDate = toXmpDate(pdDoc.getModDateString());
		// Both dates come from the modification date, and both are removed when it is null.
		setSimple(NS_XMP, "xmp", "ModifyDate", modDate); //$NON-NLS-1$ //$NON-NLS-2$
		setSimple(NS_XMP, "xmp", "MetadataDate", modDate); //$NON-NLS-1$ //$NON-NLS-2$
		store();
	}

	protected void removeChildren(Element element) {
		while (element.getFirstChild() != null) {
			element.removeChild(element.getFirstChild());
		}
	}

	protected void removeProperty(String ns, String name) throws XMPStructureException {
		NodeList descriptions = getRDF().getElementsByTagNameNS(NS_RDF, "Description"); //$NON-NLS-1$
		// The attribute forms are removed from every rdf:Description.
		for (int i = 0; i < descriptions.getLength(); i++) {
			((Element) descriptions.item(i)).removeAttributeNS(ns, name);
		}
		NodeList list = getRDF().getElementsByTagNameNS(ns, name);
		// Iterates backwards because the list is live and shrinks with each removal.
		for (int i = list.getLength() - 1; i >= 0; i--) {
			Node node = list.item(i);
			node.getParentNode().removeChild(node);
		}
	}

	protected void setLangAlt(String ns, String prefix, String name, String value)
			throws XMPStructureException {
		if (value == null) {
			removeProperty(ns, name);
			return;
		}
		// The value becomes the single x-default entry of an rdf:Alt, replacing all earlier
		// entries.
		Element property = getOrCreateProperty(ns, prefix, name);
		removeChildren(property);
		Element alt = getDocument().createElementNS(NS_RDF, "rdf:Alt"); //$NON-NLS-1$
		Element li = getDocument().createElementNS(NS_RDF, "rdf:li"); //$NON-NLS-1$
		li.setAttributeNS(NS_XML, "xml:lang", "x-default"); //$NON-NLS-1$ //$NON-NLS-2$
		li.setTextContent(value);
		alt.appendChild(li);
		property.appendChild(alt);
	}

	protected void setSeq(String ns, String prefix, String name, String value)
			throws XMPStructureException {
		if (value == null) {
			removeProperty(ns, name);
			return;
		}
		// A single-entry rdf:Seq replaces any earlier list, and earlier entries are removed.
		Element property = getOrCreateProperty(ns, prefix, name);
		removeChildren(property);
		Element seq = getDocument().createElementNS(NS_RDF, "rdf:Seq"); //$NON-NLS-1$
		Element li = getDocument().createElementNS(NS_RDF, "rdf:li"); //$NON-NLS-1$
		li.setTextContent(value);
		seq.appendChild(li);
		property.appendChild(seq);
	}

	/**
	 * Set the simple property <code>prefix:name</code>; <code>null</code> removes it.
	 */
	public void setSimple(String ns, String prefix, String name, String value)
			throws XMPStructureException {
		if (value == null) {
			removeProperty(ns, name);
			return;
		}
		Element property = getOrCreateProperty(ns, prefix, name);
		// Earlier children, such as an rdf:Alt, are removed so only the text remains.
		removeChildren(property);
		property.setTextContent(value);
	}

	/**
	 * Write the metadata to the /Metadata stream of the catalog (uncompressed).
	 */
	protected void store() throws XMPStructureException {
		// Expects dom to be set; persist ensures this by calling getDocument first.
		byte[] bytes;
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// The xpacket instruction must come first, so the transformer's XML declaration is
			// omitted. UTF-8 matches the encoding of the header and trailer bytes.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The begin attribute holds U+FEFF, written as its UTF-8 bytes; the "w" in the trailer
			// marks the packet writable.
			out.write(("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n") //$NON-NLS-1$
					.getBytes(StandardCharsets.UTF_8));
			transformer.transform(new DOMSource(dom.getDocumentElement()), new StreamResult(out));
			out.write("\n<?xpacket end=\"w\"?>".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			bytes = out.toByteArray();
		} catch (Exception e) {
			throw new XMPStructureException("can't write XMP metadata: " + e.getMessage(), e); //$NON-NLS-1$
		}
		COSStream stream = getMetadataStream();
		if (stream == null) {
			COSDictionary dict = COSDictionary.create();
			// COSWriter.writeStream checks /Type /Metadata to leave the stream unencrypted when
			// the handler does not encrypt metadata.
			dict.put(COSName.constant("Type"), CN_Type_Metadata); //$NON-NLS-1$
			dict.put(COSName.constant("Subtype"), CN_Subtype_XML); //$NON-NLS-1$
			stream = COSStream.create(dict);
			stream.setDecodedBytes(bytes);
			// A new stream is made indirect before it is put into the catalog.
			pdDoc.getCatalog().cosSetField(DK_Metadata, stream.beIndirect());
		} else {
			// Filters are removed so the new bytes are stored as they are, uncompressed.
			stream.removeFilters();
			stream.setDecodedBytes(bytes);
		}
	}
}
