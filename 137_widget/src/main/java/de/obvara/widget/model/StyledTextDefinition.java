package de.obvara.widget.model;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.lang.ICopyDeep;
import de.obvara.tools.message.IMessage;

/**
 * A text of a widget (for example its label) with an optional css style; the message is a plain
 * string or an {@link IMessage}.
 */
public class StyledTextDefinition implements IElementConfigurable, IElementSerializable, ICopyDeep {

	public static final String ATTR_CSS = "css";

	public static final String ATTR_MESSAGE = "message";

	/**
	 * A new definition with <code>text</code> as its message.
	 */
	public static StyledTextDefinition create(String text) {
		StyledTextDefinition result = new StyledTextDefinition();
		result.setMessageString(text);
		return result;
	}

	private String css;

	private Object message;

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// configure always stores a string or null; an IMessage can only come through setMessage.
		setMessageString(element.attributeValue(ATTR_MESSAGE, null));
		setCss(element.attributeValue(ATTR_CSS, null));
	}

	@Override
	public StyledTextDefinition copyDeep() {
		StyledTextDefinition result = new StyledTextDefinition();
		result.css = css;
		// The message object is shared, so an IMessage is not copied.
		result.message = message;
		return result;
	}

	public String getCss() {
		return css;
	}

	/**
	 * @return The message, a string or an {@link IMessage}
	 */
	public Object getMessage() {
		return message;
	}

	/**
	 * @return The text of the message
	 */
	public String getMessageString() {
		if (message instanceof IMessage) {
			// An IMessage is resolved again on each call.
			return ((IMessage) message).getString();
		}
		// A missing message stays null rather than becoming "null".
		return message == null ? null : String.valueOf(message);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// The resolved text is written, so an IMessage comes back as a plain string after a round
		// trip.
		element.setAttributeValue(ATTR_MESSAGE, getMessageString());
		if (css != null) {
			element.setAttributeValue(ATTR_CSS, css);
		}
	}

	public void setCss(String css) {
		this.css = css;
	}

	/**
	 * @param message
	 *            a string or an {@link IMessage}
	 */
	public void setMessage(Object message) {
		this.message = message;
	}

	public void setMessageString(String message) {
		// Replaces any IMessage set before.
		this.message = message;
	}

	@Override
	public String toString() {
		// Gives "null" when there is no message.
		return String.valueOf(getMessageString());
	}
}
