/*
 * Turns action, catch and finally XML elements into bean definitions of ActionSpec. An action is
 * described by a reference, by a named factory with an args map, or as a block. parseInternal
 * picks the path: a 'factory' or 'ref' attribute leads to parseActionSpecStatement, and anything
 * else leads to parseActionSpecBlock. The block parser parses nested action, catch and finally
 * children through the parser delegate and collects them in the args map of a 'Block' factory
 * under 'try', 'catch' and 'finally'. parseActionSpecInline serves callers that read an action
 * from 'do' or 'action' attributes on another element. These methods return null only after
 * reporting an error to the reader context.
 */
package de.obvara.spring.schema.widget;

import de.obvara.tools.string.StringTools;
import de.obvara.widget.model.ActionSpec;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

/**
 * Parse an action spec into a {@link ActionSpec} object.
 * 
 * The different subelements allowed are properties of the {@link ActionSpec}.
 * So a {@link ActionSpec} is build and the subelements are mapped to the
 * properties and associated values.
 */
public class ActionBeanDefinitionParser extends AbstractBeanDefinitionParser {

	static private final String ATTR_DO = "do";

	static private final String ATTR_ACTION = "action";

	static private final String EL_ACTION = "action";

	static private final String EL_CATCH = "catch";

	static private final String EL_FINALLY = "finally";

	/**
	 * Builds a root bean definition for the class that getBeanClass gives. getBeanClass returns
	 * ActionSpec whatever element it receives, which is why callers may pass null here.
	 */
	static public BeanDefinitionBuilder createActionSpecBuilder(
			Element element) {
		return BeanDefinitionBuilder.rootBeanDefinition(getBeanClass(element));
	}

	static public Class getBeanClass(Element element) {
		return ActionSpec.class;
	}

	/**
	 * Parses a block element. Each 'action' child is appended to the 'try' list, and at most one
	 * 'catch' and one 'finally' may follow. An action after catch or finally, a catch after
	 * finally, or a second catch or finally reports an error and returns null. If the block holds
	 * exactly one action, no catch or finally, and no extra args, that action's own definition is
	 * returned instead of a wrapping Block.
	 */
	static public AbstractBeanDefinition parseActionSpecBlock(Element element,
			ParserContext parserContext, BeanDefinition parent) {
		// inline declaration of actionsequence, an anonymous
		// action is created.
		BeanDefinitionBuilder builder = createActionSpecBuilder(null);
		builder.addPropertyValue("factory", "Block");
		ManagedMap args = new ManagedMap();
		builder.addPropertyValue("args", args);
		ManagedList actions = new ManagedList();
		args.put("try", actions);
		// Holds the definition of the first and only action seen so far. It is cleared once a
		// second action, a catch or a finally appears.
		AbstractBeanDefinition single = null;
		List<Element> actionElements = DomUtils.getChildElements(element);
		boolean catchFound = false;
		boolean finallyFound = false;
		for (Element child : actionElements) {
			String localName = child.getLocalName();
			if ("entry".equals(localName)) {
				// it is a regular map entry
				continue;
			}
			// Each child is parsed through the delegate, so nested custom elements reach the
			// parsers registered for them, with the given parent as the containing bean
			// definition.
			Object actionData = parserContext.getDelegate()
					.parsePropertySubElement(child, parent);
			if (EL_CATCH.equals(localName)) {
				if (finallyFound) {
					parserContext.getReaderContext().error(
							"'catch' not allowed after 'finally'", element);
					return null;
				} else if (catchFound) {
					parserContext.getReaderContext().error(
							"only a single 'catch' element allowed", element);
					return null;
				}
				catchFound = true;
				single = null;
				args.put("catch", actionData);
			} else if (EL_FINALLY.equals(localName)) {
				if (finallyFound) {
					parserContext.getReaderContext().error(
							"only a single 'finally' element allowed", element);
					return null;
				}
				finallyFound = true;
				single = null;
				args.put("finally", actionData);
			} else if (EL_ACTION.equals(localName)) {
				if (catchFound || finallyFound) {
					parserContext.getReaderContext().error(
							"'action' not allowed after 'catch' or 'finally'",
							element);
					return null;
				} else {
					// Example: for the children action A then action B, A sets single because the
					// list is still empty. B finds single set and clears it, and any later action
					// sees a non-empty list and keeps it null. Single is set only when the parsed
					// child is a holder wrapping an AbstractBeanDefinition.
					if (single == null && actions.isEmpty()) {
						if ((actionData instanceof BeanDefinitionHolder)
								&& ((BeanDefinitionHolder) actionData)
										.getBeanDefinition() instanceof AbstractBeanDefinition) {
							single = (AbstractBeanDefinition) ((BeanDefinitionHolder) actionData)
									.getBeanDefinition();
						}
					} else {
						// after more than one action element, there can
						// be no single action
						single = null;
					}
					actions.add(actionData);
				}
			} else {
				parserContext.getReaderContext().error(
						"element '" + localName
								+ "' not supported in '"
								+ element.getLocalName() + "'", element);
			}
		}
		// Reads the 'entry' children of the block element into a map; the loop above skipped them
		// for this reason.
		Map<Object, Object> mapArgs = parserContext.getDelegate()
				.parseMapElement(element, builder.getBeanDefinition());
		// Only an element named 'action' contributes its id; the attribute is not read for catch
		// and finally.
		if (EL_ACTION.equals(element.getLocalName())) {
			String id = element.getAttribute("id");
			if (!StringTools.isEmpty(id)) {
				mapArgs.put("id", id);
			}
		}
		// The single action can be returned only when no args were collected, since the entries
		// and id would otherwise be dropped. When args are present they are merged into the
		// Block's args beside 'try'.
		if ((single != null) && (mapArgs.size() <= 0)) {
			return single;
		} else {
			args.putAll(mapArgs);
			return builder.getBeanDefinition();
		}
	}

	/**
	 * Builds an action from the attributes of an element such as a widget callback. A 'ref' yields
	 * a definition carrying only that reference. Otherwise the factory name comes from 'do',
	 * falling back to 'action', and the entry children become the args map. A missing name, or any
	 * action, catch or finally child, reports an error.
	 */
	static public AbstractBeanDefinition parseActionSpecInline(Element element,
			ParserContext parserContext) {
		BeanDefinitionBuilder builder = createActionSpecBuilder(null);
		String ref = element.getAttribute("ref");
		if (!StringTools.isEmpty(ref)) {
			// reference to the action with the given id, the id may
			// reference another real spring bean.
			builder.addPropertyValue("ref", ref);
			return builder.getBeanDefinition();
		} else {
			// inline declaration of action, an anonymous action is created.
			String factory = element.getAttribute(ATTR_DO);
			if (StringTools.isEmpty(factory)) {
				factory = element.getAttribute(ATTR_ACTION);
				if (StringTools.isEmpty(factory)) {
					parserContext.getReaderContext().error(
							"either 'ref' or 'do' attribute required in '"
									+ element.getLocalName() + "'", element);
					return null;
				}
			}
			builder.addPropertyValue("factory", factory);
			Map<Object, Object> args = parserContext.getDelegate()
					.parseMapElement(element, builder.getBeanDefinition());
			builder.addPropertyValue("args", args);
			List<Element> actionElements = DomUtils
					.getChildElementsByTagName(element, new String[] {
							EL_ACTION, EL_CATCH, EL_FINALLY });
			if (!actionElements.isEmpty()) {
				parserContext.getReaderContext()
						.error(
								"inlined action in '"
										+ element.getLocalName()
										+ "' cannot contain 'action', 'catch' "
										+ "or 'finally' elements", element);
				return null;
			}
			return builder.getBeanDefinition();
		}
	}

	/**
	 * Works like the inline form, but takes the factory name from the 'factory' attribute, adds a
	 * non-empty 'id' to the args map, and rejects every child other than 'entry'.
	 */
	static public AbstractBeanDefinition parseActionSpecStatement(
			Element element, ParserContext parserContext) {
		BeanDefinitionBuilder builder = createActionSpecBuilder(element);
		String ref = element.getAttribute("ref");
		if (!StringTools.isEmpty(ref)) {
			// reference to the action with the given id, the id may
			// reference an inner action or another real spring bean.
			builder.addPropertyValue("ref", ref);
			return builder.getBeanDefinition();
		} else {
			String factory = element.getAttribute("factory");
			if (StringTools.isEmpty(factory)) {
				parserContext.getReaderContext().error(
						"either 'ref' or 'factory' attribute required in '"
								+ element.getLocalName() + "'", element);
				return null;
			}
			builder.addPropertyValue("factory", factory);
			Map<Object, Object> args = parserContext.getDelegate()
					.parseMapElement(element, builder.getBeanDefinition());
			builder.addPropertyValue("args", args);
			String id = element.getAttribute("id");
			if (!StringTools.isEmpty(id)) {
				args.put("id", id);
			}
			List<Element> argElements = DomUtils.getChildElements(element);
			for (Element arg : argElements) {
				String localName = arg.getLocalName();
				if ("entry".equals(localName)) {
					// it is a regular map entry
				} else {
					parserContext.getReaderContext().error(
							"action '" + element.getLocalName()
									+ "' cannot contain '" + localName + "'",
							element);
					return null;
				}
			}
			List<Element> actionElements = DomUtils
					.getChildElementsByTagName(element, new String[] {
							EL_ACTION, EL_CATCH, EL_FINALLY });
			if (!actionElements.isEmpty()) {
				parserContext
						.getReaderContext()
						.error(
								"inlined action '"
										+ element.getLocalName()
										+ "' cannot contain 'action', 'catch' "
										+ "or 'finally' elements", element);
				return null;
			}
			return builder.getBeanDefinition();
		}
	}

	/**
	 * Dispatches on attributes alone. A 'factory' or 'ref' attribute means a single statement;
	 * otherwise the children form a block whose parent is the containing bean definition.
	 */
	protected AbstractBeanDefinition parseInternal(Element element,
			ParserContext parserContext) {
		if (element.hasAttribute("factory") || element.hasAttribute("ref")) {
			return parseActionSpecStatement(element, parserContext);
		} else {
			return parseActionSpecBlock(element, parserContext,
					parserContext.getContainingBeanDefinition());
		}
	}
}
