package de.obvara.tools.presentation;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import java.text.MessageFormat;

/**
 * Implements {@link IPresentationSupport} for an owner object.
 * <p>
 * A text is taken from the configuration (attributes "label", "description",
 * "tip" and "icon") if given, else from the message bundle of the owner's
 * package with the key "&lt;class name&gt;.label" (".description", ".tip",
 * ".icon"), looking up the class hierarchy. Texts are formatted with the
 * format arguments. Without any text the label is the first format argument
 * (usually the id of the owner) or the simple class name of the owner.
 */
public class PresentationMixin implements IPresentationSupport {

	private static final String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$

	private static final String ATTR_ICON = "icon"; //$NON-NLS-1$

	private static final String ATTR_LABEL = "label"; //$NON-NLS-1$

	private static final String ATTR_TIP = "tip"; //$NON-NLS-1$

	private String description;

	private Object[] formatArgs = new Object[0];

	private String iconName;

	private String label;

	private final Object owner;

	private String tip;

	public PresentationMixin(Object owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Take the texts given in <code>element</code>.
	 */
	public void configure(IElement element) throws ConfigurationException {
		// A null element leaves all texts unchanged.
		if (element == null) {
			return;
		}
		// A missing attribute keeps the current value, so several configure calls layer their
		// texts.
		label = element.attributeValue(ATTR_LABEL, label);
		description = element.attributeValue(ATTR_DESCRIPTION, description);
		tip = element.attributeValue(ATTR_TIP, tip);
		iconName = element.attributeValue(ATTR_ICON, iconName);
	}

	protected String format(String pattern) {
		// Without format arguments the pattern is returned as is, so quotes and braces in it show
		// literally.
		if (pattern == null || formatArgs.length == 0) {
			return pattern;
		}
		try {
			// Example: pattern "Node {0}" with arguments ["n1"] gives "Node n1".
			return MessageFormat.format(pattern, formatArgs);
		} catch (IllegalArgumentException e) {
			// A malformed pattern makes MessageFormat throw IllegalArgumentException; the raw
			// pattern is shown instead.
			return pattern;
		}
	}

	@Override
	public String getDescription() {
		return resolve(description, ATTR_DESCRIPTION);
	}

	@Override
	public String getIconName() {
		return resolve(iconName, ATTR_ICON);
	}

	@Override
	public String getLabel() {
		// Never returns null. Example: no configured or bundle label with arguments ["db1"] gives
		// "db1"; without arguments it gives the simple class name ("" for an anonymous class).
		String result = resolve(label, ATTR_LABEL);
		if (result != null) {
			return result;
		}
		if (formatArgs.length > 0 && formatArgs[0] != null) {
			return String.valueOf(formatArgs[0]);
		}
		return owner.getClass().getSimpleName();
	}

	@Override
	public String getTip() {
		return resolve(tip, ATTR_TIP);
	}

	/**
	 * The pattern of the message with <code>suffix</code> for the owner
	 * class or a superclass.
	 */
	protected String lookupPattern(String suffix) {
		// Walks from the owner class up to, but not including, Object. Each class uses its own
		// bundle and simple name, e.g. key "MyNode.label", so a subclass's text wins over its
		// superclass's.
		for (Class<?> clazz = owner.getClass(); clazz != null
				&& clazz != Object.class; clazz = clazz.getSuperclass()) {
			IMessageBundle bundle = MessageTools.getMessageBundle(clazz);
			String pattern = bundle.getPattern(clazz.getSimpleName() + "." //$NON-NLS-1$
					+ suffix);
			if (pattern != null) {
				return pattern;
			}
		}
		return null;
	}

	private String resolve(String configured, String suffix) {
		// A configured text wins over the bundle; both are formatted.
		if (configured != null) {
			return format(configured);
		}
		return format(lookupPattern(suffix));
	}

	/**
	 * Set the arguments the texts are formatted with.
	 */
	public void setFormatArgs(Object[] formatArgs) {
		// null becomes an empty array. The array is kept, not copied, so later changes by the
		// caller show in the texts.
		this.formatArgs = formatArgs == null ? new Object[0] : formatArgs;
	}
}
