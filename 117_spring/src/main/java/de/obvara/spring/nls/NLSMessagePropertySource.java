/*
 * Resolves Spring property names that start with nlsmsg into messages from a message bundle. Any
 * other name returns null, so later property sources answer it.
 */
package de.obvara.spring.nls;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import org.springframework.core.env.PropertySource;

public class NLSMessagePropertySource extends PropertySource {

	public static final char SEPARATOR = '#';

	public static final String PREFIX = "nlsmsg";

	public NLSMessagePropertySource() {
		super(PREFIX);
	}

	@Override
	public Object getProperty(String name) {
		if (!name.startsWith(PREFIX)) {
			return null;
		}
		int index = name.indexOf(SEPARATOR);
		if (index < 0 || index == name.length()) {
			return "invalid nlsmsg '" + name + "'";
		}
		// For nlsmsg.app#title, skipping the prefix and one more character gives bundle app, and
		// the text after # gives code title.
		String bundleName = name.substring(PREFIX.length() + 1, index);
		String msgCode = name.substring(index + 1);
		IMessageBundle messageBundle = MessageTools.getMessageBundle(bundleName, (ClassLoader) null);
		return messageBundle.getMessage(msgCode);
	}

}
