package de.obvara.security.smartcard.card;

import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.StringReader;
import java.util.regex.Pattern;

/**
 * Creates {@link ICardFilter}s from configuration values.
 */
public class CardFilterTools {

	/**
	 * Accepts cards whose printed ATR (hex, no blanks) matches a regular expression.
	 */
	public static class AtrCardFilter implements ICardFilter {

		private final Pattern pattern;

		public AtrCardFilter(Pattern pattern) {
			this.pattern = pattern;
		}

		@Override
		public boolean accept(ICard card) {
			// A card without an ATR never matches.
			if (card == null || card.getAtr() == null) {
				return false;
			}
			// matches() needs the whole printed ATR to match, so a prefix pattern has to end in
			// ".*". Hex case does not matter because the pattern is compiled case-insensitive.
			return pattern.matcher(card.getAtr().print()).matches();
		}

		@Override
		public String toString() {
			return "card ATR matches " + pattern.pattern(); //$NON-NLS-1$
		}
	}

	/**
	 * A filter itself is returned as is; null or a blank string give null (no filter); a string
	 * starting with "&lt;" is an XML element naming the filter class; any other string is a regular
	 * expression on the card's ATR.
	 */
	public static ICardFilter createCardFilter(Object value)
			throws ObjectCreationException {
		// Null comes back as null, and an existing filter is passed through unchanged.
		if (value == null || value instanceof ICardFilter) {
			return (ICardFilter) value;
		}
		if (value instanceof String) {
			String tmp = ((String) value).trim();
			if (StringTools.isEmpty(tmp)) {
				return null;
			}
			try {
				// Only a leading "<" after trimming selects XML, so a regular expression starting
				// with "<" cannot be given here.
				if (tmp.startsWith("<")) { //$NON-NLS-1$
					IElement element = ElementFactory.get()
							.parse(new StringReader(tmp)).getRootElement();
					return ElementTools.createObject(element, ICardFilter.class,
							null, Args.create());
				}
				return new AtrCardFilter(Pattern.compile(tmp, Pattern.CASE_INSENSITIVE));
			} catch (Exception e) {
				throw new ObjectCreationException(e);
			}
		}
		// Any other type, including a compiled Pattern, is rejected.
		throw new ObjectCreationException("can't create card filter from " + value); //$NON-NLS-1$
	}

	private CardFilterTools() {
	}
}
