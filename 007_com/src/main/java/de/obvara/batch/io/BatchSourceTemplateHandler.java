/*
 * Builds one source template from the attributes of a source element and adds it to the Batch
 * given to the constructor. processAttributes instantiates the class named in the class attribute,
 * defaulting to BatchFileSourceTemplate, through its no-argument constructor, links it to the
 * batch, and then copies the attachments attribute and, for file sources, path, regexFilter and
 * recursive. Any failure, such as an unknown class or one that is not a BatchSourceTemplate, is
 * rethrown as a SAXException naming the class.
 */
package de.obvara.batch.io;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchFileSourceTemplate;
import de.obvara.batch.kernel.BatchSourceTemplate;
import de.obvara.tools.sax.SAXAbstractElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX Handler for reading a batch source template.
 * 
 */
public class BatchSourceTemplateHandler extends SAXAbstractElementHandler {
	static public final String ATTR_REGEX_FILTER = "regexFilter";

	static public final String ATTR_ATTACHMENTS = "attachments";

	static public final String ATTR_RECURSIVE = "recursive";

	static public final String ATTR_PATH = "path";

	static public final String ATTR_CLASS = "class";

	private Batch batch;

	public BatchSourceTemplateHandler(Batch batch) {
		this.batch = batch;
	}

	/**
	 * Character content inside the element is ignored.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	public Batch getBatch() {
		return batch;
	}

	@Override
	public void processAttributes(Attributes attributes)
			throws SAXException {
		String classname = attributes.getValue(ATTR_CLASS);
		if (classname == null) {
			classname = BatchFileSourceTemplate.class.getName();
		}
		try {
			BatchSourceTemplate source = (BatchSourceTemplate) Class
					.forName(classname).newInstance();
			// The batch link is set before the template is added to that batch.
			source.setBatch(getBatch());
			if (source instanceof BatchSourceTemplate) {
				BatchSourceTemplate batchTemplate = source;
				batchTemplate.setAttachmentsTemplate(attributes
						.getValue(ATTR_ATTACHMENTS));
			}
			if (source instanceof BatchFileSourceTemplate) {
				BatchFileSourceTemplate fileTemplate = (BatchFileSourceTemplate) source;
				fileTemplate.setPathTemplate(attributes.getValue(ATTR_PATH));
				fileTemplate.setRegexFilter(attributes
						.getValue(ATTR_REGEX_FILTER));
				String recursive = attributes.getValue(ATTR_RECURSIVE);
				// A missing attribute means true; any other value is true only for "true" in any
				// case, so "yes" gives false.
				fileTemplate.setRecursive(recursive == null
						|| Boolean.parseBoolean(recursive));
			}
			getBatch().addSourceTemplate(source);
		} catch (Exception e) {
			throw new SAXException("can't create '" + classname + "'", e);
		}
	}
}
