/*
 * Parses a label element into a bean definition of StyledTextDefinition, copying its 'message' and
 * 'css' attributes into properties.
 */
package de.obvara.spring.schema.widget;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class LabelBeanDefinitionParser extends AbstractBeanDefinitionParser {

	/**
	 * Loads the class by name at run time and turns a missing class into a NoClassDefFoundError,
	 * so the problem surfaces during parsing.
	 */
	protected Class<?> getBeanClass(Element element) {
		try {
			return Class.forName("de.obvara.widget.model.StyledTextDefinition");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	protected AbstractBeanDefinition parseInternal(Element element,
			ParserContext parserContext) {
		BeanDefinitionBuilder builder = BeanDefinitionBuilder
				.rootBeanDefinition(getBeanClass(element));
		// The 'message' attribute is stored under the property 'messageString'; an absent
		// attribute is set as an empty string.
		String message = element.getAttribute("message");
		builder.addPropertyValue("messageString", message);
		String css = element.getAttribute("css");
		builder.addPropertyValue("css", css);
		return builder.getBeanDefinition();
	}
}
