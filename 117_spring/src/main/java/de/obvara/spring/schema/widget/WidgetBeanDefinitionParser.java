/*
 * Turns a widget element into a WidgetDefinition bean definition. parseInternalWidget copies
 * selected attributes and parses label and icon children through the parser delegate. It recurses
 * into nested widget children to build a 'children' list, and it collects property children into a
 * 'properties' map and on children into a 'callbacks' map keyed by event. Callback actions are
 * built by the static methods of ActionBeanDefinitionParser, and block actions get the widget's
 * own definition as their parent.
 */
package de.obvara.spring.schema.widget;

import de.obvara.tools.string.StringTools;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public class WidgetBeanDefinitionParser extends AbstractBeanDefinitionParser {

	protected Class getBeanClass(final Element element) {
		try {
			return Class.forName("de.obvara.widget.model.WidgetDefinition");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Copies an attribute only when it is present, so an absent attribute leaves the property
	 * unset rather than setting it to an empty string. A null propertyName keeps the attribute
	 * name; for example, 'parent' is stored as 'parentName'.
	 */
	protected void parseAttribute(final Element element,
			final BeanDefinitionBuilder builder, final String elementName,
			final String propertyName) {
		Attr node = element.getAttributeNode(elementName);
		if (node != null) {
			String value = node.getValue();
			builder.addPropertyValue((propertyName == null) ? elementName
					: propertyName, value);
		}
	}

	@Override
	protected AbstractBeanDefinition parseInternal(final Element element,
			final ParserContext parserContext) {
		return parseInternalWidget(element, parserContext);
	}

	protected void parseInternalCallback(final Map<String, Object> map,
			final Element element, final ParserContext parserContext, BeanDefinition bd) {
		// An on element without an event attribute binds to 'select'.
		String event = element.getAttribute("event");
		if (StringTools.isEmpty(event)) {
			event = "select";
		}
		Object actionDefinition;
		String actionDo = element.getAttribute("do");
		String actionAction = element.getAttribute("action");
		String actionRef = element.getAttribute("ref");
		// Any one of 'do', 'action' or 'ref' selects the attribute-based form; only when all three
		// are empty are the children read as a block.
		if (! StringTools.isEmpty(actionDo)) {
			// inlined action
			actionDefinition = ActionBeanDefinitionParser.parseActionSpecInline(element, parserContext);
		} else if (! StringTools.isEmpty(actionAction)) {
			// inlined action
			actionDefinition = ActionBeanDefinitionParser.parseActionSpecInline(element, parserContext);
		} else if (! StringTools.isEmpty(actionRef)) {
			// inlined reference to action
			actionDefinition = ActionBeanDefinitionParser.parseActionSpecInline(element, parserContext);
		} else {
			// a complex action construct
			actionDefinition = ActionBeanDefinitionParser.parseActionSpecBlock(element, parserContext, bd);
		}
		// Entries are keyed by event, so a second on element for the same event replaces the
		// first.
		map.put(event, actionDefinition);
	}

	/**
	 * Missing name or value attributes come through as empty strings, and a repeated name replaces
	 * the earlier value.
	 */
	protected void parseInternalProperty(final Map<String, Object> map, final Element element) {
		String name = element.getAttribute("name");
		String value = element.getAttribute("value");
		map.put(name, value);
	}
	
	protected AbstractBeanDefinition parseInternalWidget(
			final Element element, final ParserContext parserContext) {
		BeanDefinitionBuilder builder = BeanDefinitionBuilder
				.rootBeanDefinition(getBeanClass(element));
		parseAttribute(element, builder, "id", null);
		parseAttribute(element, builder, "type", null);
		parseAttribute(element, builder, "parent", "parentName");
		parseAttribute(element, builder, "label", null);
		parseAttribute(element, builder, "tip", null);
		parseAttribute(element, builder, "description", null);
		// Only the first direct label child is used. The delegate hands it to the parser
		// registered for that element, and the result is stored as 'labelRaw'.
		Element labelElement = DomUtils.getChildElementByTagName(
				element, "label");
		if (labelElement != null) {
			Object label = parserContext.getDelegate().parsePropertySubElement(
					labelElement, builder.getBeanDefinition());
			builder.addPropertyValue("labelRaw", label);
		}
		Element iconElement = DomUtils.getChildElementByTagName(
				element, "icon");
		// An icon child takes precedence; the 'icon' attribute is read into 'iconName' only when
		// no such child exists.
		if (iconElement == null) {
			parseAttribute(element, builder, "icon",
					"iconName");
		} else {
			Object icon = parserContext.getDelegate().parsePropertySubElement(
					iconElement, builder.getBeanDefinition());
			builder.addPropertyValue("icon", icon);
		}
		parseAttribute(element, builder, "register",
				"registerName");
		// Nested widgets are parsed by direct recursion rather than through the delegate. Each
		// becomes an inner definition in the 'children' list, in document order.
		List<Element> widgetElements = DomUtils.getChildElementsByTagName(
				element, "widget");
		if (!widgetElements.isEmpty()) {
			ManagedList children = new ManagedList(widgetElements.size());
			for (Element currentElement : widgetElements) {
				children.add(parseInternalWidget(currentElement,
						parserContext));
			}
			builder.addPropertyValue("children", children);
		}
		List<Element> propElements = DomUtils.getChildElementsByTagName(
				element, "property");
		if (! propElements.isEmpty()) {
			ManagedMap properties = new ManagedMap(propElements.size());
			for (Element currentElement : propElements) {
				parseInternalProperty(properties, currentElement);
			}
			builder.addPropertyValue("properties", properties);
		}
		// 'callbacks' is set only when at least one on child exists; the same holds for 'children'
		// and 'properties' above.
		List<Element> onElements = DomUtils.getChildElementsByTagName(
				element, "on");
		if (!onElements.isEmpty()) {
			ManagedMap children = new ManagedMap(onElements.size());
			for (Element currentElement : onElements) {
				parseInternalCallback(children, currentElement,
						parserContext, builder.getBeanDefinition());
			}
			builder.addPropertyValue("callbacks", children);
		}
		return builder.getBeanDefinition();
	}

}
