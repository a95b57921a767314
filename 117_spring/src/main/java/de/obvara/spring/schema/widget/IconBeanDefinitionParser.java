/*
 * Parses an icon element into a bean definition of IconDefinition, copying its 'descriptor' and
 * 'css' attributes into properties of the same names.
 */
package de.obvara.spring.schema.widget;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class IconBeanDefinitionParser extends AbstractBeanDefinitionParser {

	/**
	 * Loads the class by name at run time and turns a missing class into a NoClassDefFoundError,
	 * so the problem surfaces during parsing.
	 */
	protected Class<?> getBeanClass(Element element) {
		try {
			return Class.forName("de.obvara.widget.model.IconDefinition");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	protected AbstractBeanDefinition parseInternal(Element element,
			ParserContext parserContext) {
		BeanDefinitionBuilder builder = BeanDefinitionBuilder
				.rootBeanDefinition(getBeanClass(element));
		// The DOM returns an empty string for a missing attribute, so both properties are always
		// set.
		String descriptor = element.getAttribute("descriptor");
		builder.addPropertyValue("descriptor", descriptor);
		String css = element.getAttribute("css");
		builder.addPropertyValue("css", css);
		return builder.getBeanDefinition();
	}
}
