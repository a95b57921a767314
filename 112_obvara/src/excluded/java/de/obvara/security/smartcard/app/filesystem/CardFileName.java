/*
 * Selects a card file by a non-empty name given as bytes or as an ISO-8859-1 string; it is always
 * absolute, has no file id and an empty path, and equality and hash compare the name bytes.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.hex.HexTools;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CardFileName extends CardFileSelector {
	private final byte[] app;

	public CardFileName(byte[] app) {
		super();
		// Asserts are checked only when assertions are enabled.
		assert app != null;
		assert app.length > 0;
		this.app = app;
	}

	public CardFileName(String app) {
		super();
		assert app != null;
		assert app.length() > 0;
		// ISO-8859-1 turns each character below 256 into one byte, so "AB" becomes two bytes.
		this.app = app.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof CardFileName) {
			CardFileName name = (CardFileName) object;
			return Arrays.equals(app, name.app);

		}
		return false;
	}

	public byte[] getBytes() {
		// Returns a copy, so callers cannot change the stored name.
		return (byte[]) app.clone();
	}

	@Override
	public CardFileId getFileId() {
		return null;
	}

	@Override
	public CardFileName getFileName() {
		return this;
	}

	@Override
	public CardFilePath getFilePath() {
		// A new empty path on every call.
		return new CardFilePath();
	}

	@Override
	public CardFileSelector getParent() {
		return null;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(app);
	}

	@Override
	public boolean isAbsolute() {
		return true;
	}

	/**
	 * Append <code>root</code> to <code>this</code>, unless it is absolute.
	 * 
	 */
	@Override
	public CardFileSelector resolve(CardFileSelector root) {
		if (root == null) {
			return null;
		}
		// A relative argument ends up below this name as a CardNamedPath.
		return root.isAbsolute() ? root : new CardNamedPath(this, root
				.getFilePath());
	}

	/**
	 * @return A hex representation of this CardFileName.
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Hex of the name bytes.
		return HexTools.bytesToHexString(app);
	}
}
