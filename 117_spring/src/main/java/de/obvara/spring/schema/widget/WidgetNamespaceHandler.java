package de.obvara.spring.schema.widget;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * <code>NamespaceHandler</code> for the Widget 'tags:
 * 
 * <p>
 * Provides the implementation for <code>BeanDefinition</code> parsing.
 * </p>
 * 
 * @see de.obvara.spring.schema.widget.WidgetBeanDefinitionParser
 */
public class WidgetNamespaceHandler extends NamespaceHandlerSupport {

	public WidgetNamespaceHandler() {
		super();
	}

	/**
	 * Register the parsers for the widget, icon, label, action, catch and
	 * finally elements.
	 */
	public void init() {
		// Each element name maps to one parser; 'catch' and 'finally' are registered at top level
		// as well as being read inside action blocks.
		registerBeanDefinitionParser("widget",
				new WidgetBeanDefinitionParser());
		registerBeanDefinitionParser("icon", new IconBeanDefinitionParser());
		registerBeanDefinitionParser("label", new LabelBeanDefinitionParser());
		registerBeanDefinitionParser("action",
				new ActionBeanDefinitionParser());
		registerBeanDefinitionParser("catch",
				new CatchBeanDefinitionParser());
		registerBeanDefinitionParser("finally",
				new FinallyBeanDefinitionParser());
	}

}
