package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.hex.HexTools;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

/**
 * A relative but absolute {@link CardFileSelector}.
 * <p>
 * A Filename is useful for addressing (usually) some applications on the card,
 * relative to the master file. This is a simpler alternative to (potentially
 * more complicated) application selection protocols.
 * <p>
 * The AID of an appication describes a directory in the EMV card application
 * set.
 */
public class CardFileName extends CardFileSelector {

	/**
	 * Never null or empty, as both constructors reject that.
	 */
	private final byte[] app;

	/**
	 * Create a file name object.
	 * 
	 * @param aid
	 *            The bytes constituting the file name.
	 * @throws IllegalArgumentException
	 * 
	 */
	public CardFileName(byte[] aid) {
		super();
		Objects.requireNonNull(aid);
		if (aid.length == 0) {
			throw new IllegalArgumentException();
		}
		// The array is kept without copying, so a caller changing it later also changes equality
		// and hash code.
		this.app = aid;
	}

	/**
	 * Create a file name object.
	 * 
	 * @param name
	 *            The string constituting the file name (ISO file names only!).
	 * @throws IllegalArgumentException
	 * 
	 */
	public CardFileName(String name) {
		super();
		Objects.requireNonNull(name);
		if (name.length() == 0) {
			throw new IllegalArgumentException();
		}
		// ISO-8859-1 maps each char to one byte; characters outside that set become a replacement
		// byte.
		app = name.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof CardFileName)
				&& Arrays.equals(app, ((CardFileName) obj).app);
	}

	/**
	 * The file name as byte[]
	 * 
	 * @return The file name as byte[]
	 */
	public byte[] getBytes() {
		return app.clone();
	}

	/**
	 * Name paths point to a complete file path.
	 * 
	 * @return {@code null}
	 */
	@Override
	public CardFileId getFileId() {
		return null;
	}

	/**
	 * Name paths are nothing but a simple wrapper for a name.
	 * 
	 * @return The filename for this application object.
	 */
	@Override
	public CardFileName getFileName() {
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CardFilePath getFilePath() {
		// An empty path: a name alone carries no file ids, so getFileId on it throws.
		return new CardFilePath();
	}

	@Override
	public CardFileSelector getParent() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(app);
	}

	/**
	 * Absolute files paths start at the master file, so they are always
	 * absolute.
	 * 
	 * @return {@code true}: All AID based paths start with the master file.
	 */
	@Override
	public boolean isAbsolute() {
		// Always absolute, so resolving a name against any other selector yields the name itself.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CardFileSelector resolve(CardFileSelector other) {
		if (other == null) {
			return null;
		}
		if (other.isAbsolute()) {
			return other;
		}
		// Relative selectors are kept below this name as a named path rather than a plain path.
		return new CardNamedPath(this, other.getFilePath());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return HexTools.bytesToHexString(app);
	}

}
