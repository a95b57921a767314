package de.obvara.security.smartcard.model;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.message.IMessage;

/**
 * The CardInfo initialization algorithm.
 * 
 * Extend this class and implement {@link #process(CiCardInfo)} to
 * complete a CardInfo structure.
 * 
 */
public class CiCardInfoBuilder {

	static final String LABEL_SUFFIX = ".label";

	/**
	 * Set the pin label from the message bundle, falling back to the given
	 * label and finally to the pin id.
	 */
	protected void configPinInfoLabel(CiCardInfo cardInfo, PinInfo pinInfo,
			String label) {
		Object msgLabel = null;
		// The message bundle is optional; without one the given label or the pin id is used.
		if (cardInfo.getMessageBundle() != null) {
			IMessage msg = cardInfo.getMessageBundle().getMessage(
					pinInfo.getId() + LABEL_SUFFIX);
			// A message whose pattern is null counts as no entry for this pin; the message object
			// itself, not a string, becomes the label.
			if (msg.getPattern() != null) {
				msgLabel = msg;
			}
		}
		if (msgLabel == null) {
			msgLabel = label;
		}
		if (msgLabel == null) {
			msgLabel = pinInfo.getId();
		}
		pinInfo.setLabel(msgLabel);
	}

	/**
	 * Does nothing here; subclasses fill in the card info and signal bad configuration by throwing
	 * ConfigurationException.
	 */
	public void process(CiCardInfo cardInfo)
			throws ConfigurationException {
	}

}
