package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

/**
 * A class that is used in different placed within smartprofile definitions. It
 * denotes a file that contains certain data. ReferencedValue can be either a
 * {@link Path} value describing the location of the data on the card or a URI
 * describing another source of that data
 * <p>
 * 
 * <code><pre>
 * ReferencedValue ::= CHOICE {path Path, url URI}
 * </pre></code>
 * 
 */
public class ReferencedValue extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ReferencedValue> {
		//
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Returns a {@link Path} or a URL instance with a reference of the of
	 * referenced value.
	 * 
	 * @return instance of {@link Path} or instance of {@link URL}
	 */
	public Object getChoice() {
		// A SEQUENCE is read as a Path. Any other encoding is read as a URL.
		if (getValueHolder().isSequence()) {
			return Path.FACTORY.create(getValueHolder());
		}
		return URL.FACTORY.create(getValueHolder());
	}

	/**
	 * Returns null when the value is not a SEQUENCE, that is, when it is a URL.
	 */
	public Path getPath() {
		if (getValueHolder().isSequence()) {
			return Path.FACTORY.create(getValueHolder());
		}
		return null;
	}

	/**
	 * Replaces the whole value holder with the path's holder. A null path throws.
	 */
	public void setPath(Path path) {
		setValueHolder(path.getValueHolder());
	}

	public void toString(PrettyPrinter printer) {
		printer.appendValue(getChoice());
	}

}
