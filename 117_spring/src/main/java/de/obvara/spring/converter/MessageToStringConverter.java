package de.obvara.spring.converter;

import de.obvara.tools.message.IMessage;

import org.springframework.core.convert.converter.Converter;

/**
 * A converter to lose the particular localisation information of an
 * {@link IMessage} in favor of an unlocalized, hard programmed value.
 */
public class MessageToStringConverter implements Converter<IMessage, String> {

	@Override
	public String convert(IMessage message) {
		// Takes the message's plain string, without any locale argument.
		return message.getString();
	}

}
