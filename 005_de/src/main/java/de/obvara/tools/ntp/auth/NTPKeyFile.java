/*
 * Loads key lines of the form "keyId algorithm secret" from a locator into a map keyed by id, and
 * builds an authenticator from a stored definition on request. reload empties the map, then passes
 * each line with its 1-based number to processKeyDefinition, which skips blank lines and lines
 * starting with '#'. createAuthenticator looks up the id and delegates to NTPKey, which caches the
 * authenticator it builds.
 */
package de.obvara.tools.ntp.auth;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The <code>ntp.keys</code> file
 */
public class NTPKeyFile implements INTPKeyMap {
	public static NTPKeyFile createFromLocator(ILocator locator) throws IOException {
		NTPKeyFile result = new NTPKeyFile();
		result.reload(locator);
		return result;
	}

	private final Map<Integer,NTPKey> keys = new HashMap<Integer,NTPKey>();

	public NTPKeyFile() {
		super();
	}

	public void addKeyDefinition(NTPKey key) {
		// A later definition with the same id replaces the earlier one.
		keys.put(key.getId(), key);
	}

	/**
	 * Return an authenticator for <code>keyId</code>.
	 * 
	 * @param keyId
	 * @return The authenticator created from the key definition for <code>keyId</code>.
	 * @throws NoSuchAlgorithmException
	 * @throws IllegalArgumentException
	 *             If <code>keyId</code> could not be mapped to a key definition
	 */
	@Override
	public INTPAuthenticator createAuthenticator(int keyId) throws NoSuchAlgorithmException {
		NTPKey keyDefinition = getKeyDefinition(keyId);
		if (keyDefinition == null) {
			throw new IllegalArgumentException("Invalid key id: " + keyId);
		}
		return keyDefinition.createAuthenticator();
	}

	public NTPKey getKeyDefinition(int id) {
		return keys.get(id);
	}

	protected void processKeyDefinition(String line, int lineNo) throws IOException {
		line = line.trim();
		if (line.isEmpty()) {
			return;
		}
		if (line.startsWith("#")) {
			return;
		}
		// Splits on single spaces, so two spaces in a row yield an empty element; fields after the
		// third are ignored.
		String[] elements = line.split(" ");
		if (elements.length < 3) {
			throw new IOException("Error in line " + lineNo + ": 3 elements required (keyId algorithm secret)");
		}
		NTPKey key = new NTPKey();
		// A non-numeric id throws NumberFormatException, not IOException.
		key.setId(Integer.parseInt(elements[0]));
		// The algorithm is not checked here; an unsupported name fails only when
		// createAuthenticator is called for this id.
		key.setAlgorithm(elements[1]);
		key.setSecret(elements[2]);
		addKeyDefinition(key);
	}

	public void reload(ILocator locator) throws IOException {
		// The old keys are dropped before reading, so a failed read leaves only the lines parsed
		// before the failure.
		keys.clear();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(locator.getReader());
			int lineNo = 1;
			String line = reader.readLine();
			while (line != null) {
				processKeyDefinition(line, lineNo++);
				line = reader.readLine();
			}
		} finally {
			StreamTools.close(reader);
		}
	}

	public int size() {
		return keys.size();
	}

}
