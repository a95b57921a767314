/*
 * Reads tags out of an XML attachment: extractTags parses the given stream with dom4j, selects
 * elements with an XPath expression and adds one tag per matched element to the document. The
 * expression, key attribute, value attribute and value source come from the processor arguments,
 * each with a default. getDefaultExtension names ".xtags" as the attachment suffix.
 */
package com.rentatix.application.document.processor;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.tag.TagTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * This processor reads tags from an XML attachment of the document.
 * 
 * 
 */
public class XMLTagDetector extends AttachmentBasedTagDetector {
	private final static ILogger Log = PACKAGE.Log;

	public XMLTagDetector(IFactory factory, IDocument document) {
		super(factory, document);
	}

	/**
	 * 
	 * @see com.rentatix.application.document.processor.AttachmentBasedTagDetector#extractTags(java.io.InputStream)
	 */
	@Override
	protected void extractTags(InputStream content) throws IOException {
		SAXReader reader = new SAXReader();
		// do not resolve external entities or DTDs
		try {
			// External entities and external DTDs are switched off, so parsing uses only the
			// attachment's own content; a parser that rejects a feature surfaces as an
			// IOException.
			reader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			reader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			reader.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
		} catch (SAXException e) {
			throw new IOException(e);
		}
		Document xmlDoc;
		try {
			// Parse errors are wrapped, so callers deal with IOException only.
			xmlDoc = reader.read(content);
		} catch (DocumentException e) {
			throw new IOException(e);
		}
		String tagExpression = ArgTools.getString(getArgs(), "tagExpression",
				"//tag");
		String keyAttribute = ArgTools.getString(getArgs(), "keyAttribute",
				"key");
		String valueAttribute = ArgTools.getString(getArgs(), "valueAttribute",
				"value");
		String valueSelection = ArgTools.getString(getArgs(), "valueSelection",
				"attribute");
		// With the defaults, <tag key="a" value="1"/> matched by //tag adds the tag a=1. The cast
		// assumes the expression selects elements only.
		for (Object node : xmlDoc.selectNodes(tagExpression)) {
			Element element = (Element) node;
			String tagKey = element.attributeValue(keyAttribute);
			String tagValue;
			// "textTrim" or "text", in any case, take the element text; any other value reads
			// valueAttribute. A missing attribute gives a null key or value, which is passed on as
			// is.
			if (valueSelection.equalsIgnoreCase("textTrim")) {
				tagValue = element.getTextTrim();
			} else if (valueSelection.equalsIgnoreCase("text")) {
				tagValue = element.getText();
			} else {
				tagValue = element.attributeValue(valueAttribute);
			}
			TagTools.addTag(getDocument(), tagKey, tagValue);
		}

	}

	/**
	 * 
	 * @see com.rentatix.application.document.processor.AttachmentBasedTagDetector#getDefaultExtension()
	 */
	@Override
	protected String getDefaultExtension() {
		return ".xtags";
	}

}
