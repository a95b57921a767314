/*
 * Shows the tags of any object as properties. It keeps only tags whose key starts with a
 * configurable prefix and shows each kept key with that prefix removed.
 */
package de.obvara.cloudsuite.document.properties;

import de.obvara.app.properties.awt.PropertyPresentationPropertiesPage;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.tag.TagTools;

/**
 * Properties showing the tags of an object.
 * 
 */
public class ObjectTagsPropertiesPage extends
		PropertyPresentationPropertiesPage<Object> {
	private final static IMessageBundle Msg = PACKAGE.Messages;

	private String prefix = "";

	protected PropertyPresentationGroup collectData() {
		Object document = getObject();
		PropertyPresentationGroup container = new PropertyPresentationGroup(
				document, getLabel());
		// With prefix "meta.", a tag "meta.author" appears as "author" and a tag "owner" is
		// skipped. The default empty prefix matches every key and leaves it whole.
		for (Tag tag : TagTools.getTags(getObject())) {
			if (tag.getKey().startsWith(getPrefix())) {
				container.addProperty(
						tag.getKey().substring(getPrefix().length()),
						tag.getValue());
			}
		}
		return container;
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);
		// The "prefix" attribute replaces the prefix; when it is absent, the current value is
		// kept.
		setPrefix(config.attributeValue("prefix", getPrefix()));
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Left empty so the inherited label update does not run for this page.
	 */
	protected void updateLabel() {
		// do not update the label
	}
}
