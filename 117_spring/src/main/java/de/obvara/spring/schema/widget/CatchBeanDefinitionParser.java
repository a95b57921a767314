package de.obvara.spring.schema.widget;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * Parse an action spec into a {@link ActionSpec} object.
 * 
 * The different subelements allowed are properties of the {@link ActionSpec}.
 * So a {@link ActionSpec} is build and the subelements are mapped to the
 * properties and associated values.
 */
public class CatchBeanDefinitionParser extends AbstractBeanDefinitionParser {

	/**
	 * Same dispatch as the action parser: a 'factory' or 'ref' attribute gives a statement,
	 * anything else gives a block built against the containing bean definition.
	 */
	protected AbstractBeanDefinition parseInternal(Element element,
			ParserContext parserContext) {
		if (element.hasAttribute("factory") || element.hasAttribute("ref")) {
			return ActionBeanDefinitionParser.parseActionSpecStatement(element,
					parserContext);
		} else {
			return ActionBeanDefinitionParser.parseActionSpecBlock(element,
					parserContext, parserContext.getContainingBeanDefinition());
		}
	}
}
