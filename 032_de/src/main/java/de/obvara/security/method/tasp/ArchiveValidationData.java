/*
 * Wraps the root element of an archive validation data XML document. It reads the text of each
 * EvidenceRecord element nested under EvidenceRecords and DocGroupERS, in document order. The list
 * is built on first request and then reused.
 */
package de.obvara.security.method.tasp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;

@SuppressWarnings("all")
public class ArchiveValidationData {
	/*
	 * The wrapped root element of the archive validation data
	 */
	private Element element;
	private List<String> evidenceRecords;

	public ArchiveValidationData(Element element) {
		super();
		this.element = element;
	}

	protected List<String> collectEvidenceRecords() {
		List<String> records = new ArrayList<String>();
		Map map = new HashMap();
		// The prefix is bound here because the XPath below uses the qualified names of the archive
		// validation data namespace.
		map.put("avd", "http://www.sit.fraunhofer.de/archiveValidationData/v1");
		XPath xPath = DocumentHelper
				.createXPath("avd:EvidenceRecords/avd:DocGroupERS/avd:EvidenceRecord");
		xPath.setNamespaceURIs(map);
		// The path is relative to the wrapped root element, not to the document.
		List<Element> elements = (List<Element>) (List) xPath.selectNodes(getElement());
		for (Element element : elements) {
			records.add(element.getText());
		}
		return records;
	}

	public Element getElement() {
		return element;
	}

	public List<String> getEvidenceRecords() {
		if (evidenceRecords == null) {
			evidenceRecords = collectEvidenceRecords();
		}
		return evidenceRecords;
	}
}
