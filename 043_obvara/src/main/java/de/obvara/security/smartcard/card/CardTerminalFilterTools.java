package de.obvara.security.smartcard.card;

import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.StringReader;

/**
 * Creates {@link ICardTerminalFilter}s from configuration values.
 */
public class CardTerminalFilterTools {

	/**
	 * A filter itself is returned as is; null or a blank string give null (no filter); a string
	 * starting with "&lt;" is an XML element naming the filter class; any other string is a regular
	 * expression on the terminal name.
	 */
	public static ICardTerminalFilter createCardTerminalFilter(Object value)
			throws ObjectCreationException {
		// Null comes back as null, and an existing filter is passed through unchanged.
		if (value == null || value instanceof ICardTerminalFilter) {
			return (ICardTerminalFilter) value;
		}
		if (value instanceof String) {
			String tmp = ((String) value).trim();
			if (StringTools.isEmpty(tmp)) {
				return null;
			}
			try {
				// After trimming, a leading "<" selects an XML element that names the filter
				// class.
				if (tmp.startsWith("<")) { //$NON-NLS-1$
					IElement element = ElementFactory.get()
							.parse(new StringReader(tmp)).getRootElement();
					return ElementTools.createObject(element,
							ICardTerminalFilter.class, null, Args.create());
				}
				return RegexCardTerminalFilter.create(tmp);
			} catch (Exception e) {
				throw new ObjectCreationException(e);
			}
		}
		// Values of any other type are rejected, with the value in the message.
		throw new ObjectCreationException("can't create card terminal filter from " + value); //$NON-NLS-1$
	}

	private CardTerminalFilterTools() {
	}
}
