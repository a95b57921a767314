package de.obvara.uidl.io;

import de.obvara.tools.locator.ILocator;
import de.obvara.uidl.model.UIDLBeanModel;
import de.obvara.uidl.model.UIDLButton;
import de.obvara.uidl.model.UIDLCheckBox;
import de.obvara.uidl.model.UIDLComboBox;
import de.obvara.uidl.model.UIDLComponent;
import de.obvara.uidl.model.UIDLConstantModel;
import de.obvara.uidl.model.UIDLContainer;
import de.obvara.uidl.model.UIDLFill;
import de.obvara.uidl.model.UIDLGroup;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLLayout;
import de.obvara.uidl.model.UIDLModel;
import de.obvara.uidl.model.UIDLPanel;
import de.obvara.uidl.model.UIDLPasswordField;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.model.UIDLUI;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a UIDL description from XML. Each element names a node type (<code>ui</code>,
 * <code>panel</code>, <code>group</code>, <code>label</code>, <code>textfield</code>,
 * <code>passwordfield</code>, <code>checkbox</code>, <code>combobox</code>, <code>button</code>,
 * <code>fill</code>; a <code>class</code> attribute may name a subclass), a <code>layout</code>
 * child element sets the layout of its container, and every other attribute is set through the
 * setter of that name. Model valued attributes become a {@link UIDLBeanModel} when written as
 * <code>bean:path</code>, a {@link UIDLConstantModel} otherwise.
 */
public class UIDLIO {

	public static final String ATTR_CLASS = "class";

	public static final String PREFIX_BEAN = "bean:";

	public static final String XE_LAYOUT = "layout";

	/**
	 * Maps the lower-case element name to its node type. A class attribute can only narrow the
	 * type to a subclass, never switch it.
	 */
	private static final Map<String, Class<? extends UIDLComponent>> TYPES = new HashMap<String, Class<? extends UIDLComponent>>();

	static {
		TYPES.put("ui", UIDLUI.class);
		TYPES.put("panel", UIDLPanel.class);
		TYPES.put("group", UIDLGroup.class);
		TYPES.put("label", UIDLLabel.class);
		TYPES.put("textfield", UIDLTextField.class);
		TYPES.put("passwordfield", UIDLPasswordField.class);
		TYPES.put("checkbox", UIDLCheckBox.class);
		TYPES.put("combobox", UIDLComboBox.class);
		TYPES.put("button", UIDLButton.class);
		TYPES.put("fill", UIDLFill.class);
	}

	public UIDLIO() {
		super();
	}

	protected UIDLComponent createComponent(Element element) throws IOException {
		// The local name is null when the DOM was built without namespace awareness. Lower-casing
		// makes TextField and textfield the same element.
		Class<? extends UIDLComponent> type = TYPES.get(element.getLocalName() == null ? element
				.getTagName().toLowerCase() : element.getLocalName().toLowerCase());
		if (type == null) {
			throw new IOException("unknown UIDL element '" + element.getTagName() + "'");
		}
		// getAttribute gives an empty string, not null, when the attribute is absent, so the
		// length check decides whether a subclass was named.
		String className = element.getAttribute(ATTR_CLASS);
		try {
			if (className.length() > 0) {
				Class<?> clazz = Class.forName(className, true, getClass().getClassLoader());
				// Checked before instantiation, so a label element can never yield a button or any
				// other unrelated type.
				if (!type.isAssignableFrom(clazz)) {
					throw new IOException("class '" + className + "' is no " + type.getSimpleName());
				}
				return (UIDLComponent) clazz.getDeclaredConstructor().newInstance();
			}
			return type.getDeclaredConstructor().newInstance();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("can't create UIDL element '" + element.getTagName() + "'", e);
		}
	}

	protected UIDLModel createModel(String value) {
		// For example bean:options.name becomes a bean model with the path options.name. Any other
		// text becomes a constant.
		if (value.startsWith(PREFIX_BEAN)) {
			return new UIDLBeanModel(value.substring(PREFIX_BEAN.length()));
		}
		return new UIDLConstantModel(value);
	}

	/**
	 * Read the UIDL description from <code>locator</code>.
	 * 
	 * @param locator
	 * @return the root of the description
	 * @throws IOException
	 *             if the data can't be read or is no valid UIDL
	 */
	public UIDLUI deserialize(ILocator locator) throws IOException {
		// Closes the stream even when parsing fails. The InputStream overload leaves closing to
		// its caller.
		InputStream is = locator.getInputStream();
		try {
			return deserialize(is);
		} finally {
			is.close();
		}
	}

	public UIDLUI deserialize(InputStream is) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Needed so getLocalName gives names without prefix.
			factory.setNamespaceAware(true);
			// Rejects any DOCTYPE, so no external entities are fetched. A parser that doesn't know
			// the feature throws ParserConfigurationException, which surfaces as IOException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			root = builder.parse(is).getDocumentElement();
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
		UIDLComponent component = readComponent(root);
		// Checked only after the whole tree is read, so errors deeper down are reported first.
		if (!(component instanceof UIDLUI)) {
			throw new IOException("UIDL root element must be 'ui'");
		}
		return (UIDLUI) component;
	}

	protected UIDLComponent readComponent(Element element) throws IOException {
		UIDLComponent component = createComponent(element);
		// Attributes are set before any child is added.
		setProperties(component, element);
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Text, whitespace and comments are skipped, so a leaf may still contain whitespace.
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) node;
			if (!(component instanceof UIDLContainer)) {
				throw new IOException("UIDL element '" + element.getTagName()
						+ "' can't have children");
			}
			UIDLContainer container = (UIDLContainer) component;
			String name = child.getLocalName() == null ? child.getTagName() : child.getLocalName();
			// Matched ignoring case, like node types. A second layout element replaces the first.
			if (XE_LAYOUT.equalsIgnoreCase(name)) {
				UIDLLayout layout = new UIDLLayout();
				setProperties(layout, child);
				container.setLayout(layout);
			} else {
				container.addChild(readComponent(child));
			}
		}
		return component;
	}

	protected void setProperties(Object target, Element element) throws IOException {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attr = (Attr) attributes.item(i);
			String name = attr.getLocalName() == null ? attr.getName() : attr.getLocalName();
			// class was consumed by createComponent. Namespace declarations are no properties.
			if (ATTR_CLASS.equals(name) || attr.getName().startsWith("xmlns")) {
				continue;
			}
			setProperty(target, name, attr.getValue());
		}
	}

	protected void setProperty(Object target, String name, String value) throws IOException {
		// For example text becomes setText. The first letter is upper-cased and the rest is kept.
		String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		// getMethods includes inherited public setters such as setId and setConstraint. The first
		// overload with a supported parameter type wins.
		for (Method method : target.getClass().getMethods()) {
			if (!method.getName().equals(setterName) || method.getParameterCount() != 1) {
				continue;
			}
			Class<?> type = method.getParameterTypes()[0];
			Object arg;
			if (type == String.class) {
				arg = value;
			} else if (type == UIDLModel.class) {
				arg = createModel(value);
			} else if (type == boolean.class || type == Boolean.class) {
				// Only "true", in any case, gives true. Any other text gives false without error.
				arg = Boolean.valueOf(value);
			} else if (type == int.class || type == Integer.class) {
				try {
					// Trimmed, so " 12 " gives 12. Non-numeric text is an error.
					arg = Integer.valueOf(value.trim());
				} catch (NumberFormatException e) {
					throw new IOException("'" + name + "' must be a number", e);
				}
			} else {
				// Other parameter types are skipped. If no overload fits, the attribute counts as
				// unknown.
				continue;
			}
			try {
				method.invoke(target, arg);
				return;
			} catch (Exception e) {
				throw new IOException("can't set '" + name + "' of UIDL element", e);
			}
		}
		// Unknown attributes fail the read rather than being ignored.
		throw new IOException("unknown UIDL attribute '" + name + "'");
	}

}
