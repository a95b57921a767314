package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.stream.StreamTools;

import java.util.Arrays;
import java.util.List;

public class CardFileTools {

	/**
	 * Longest equal leading run, e.g. 3F00:5000:2F01 and 3F00:5000:2F02 give 3F00:5000; no match
	 * gives an empty path.
	 */
	public static CardFilePath commonPrefix(CardFilePath pathA,
			CardFilePath pathB) {
		List<CardFileId> a = pathA.getFileIds();
		List<CardFileId> b = pathB.getFileIds();
		int i = 0;
		int min = a.size() <= b.size() ? a.size() : b.size();
		while (i < min) {
			if (!a.get(i).equals(b.get(i))) {
				break;
			}
			i++;
		}
		// subList gives a view of the copy from getFileIds, so the source paths are not affected.
		return new CardFilePath(a.subList(0, i));
	}

	/**
	 * Invoke {@link IFileSystemApplication#selectEf(CardFileSelector, boolean)}
	 * and {@link IFileSystemApplication#readBinary(CardFileSelector, int, int)}
	 * to determine if a file indicated by the given {@code CardFileSelector} is
	 * empty (returns <code>true</code> ) on the card.
	 * 
	 * @param fileSystem
	 *            The card app used to determine the file content.
	 * @param path
	 *            The selector describing the path of a file on the card.
	 * @return True if the file is assumed to be empty.
	 */
	public static boolean isEmpty(IFileSystemApplication fileSystem,
			CardFileSelector path) {
		// Without a file system, and on any failure below, the file counts as empty.
		if (fileSystem == null) {
			return true;
		}
		FileInputStream is = null;
		try {
			byte[] testData = new byte[2];
			is = new FileInputStream(fileSystem, path);
			int count = is.read(testData, 0, 2);
			// Files shorter than two bytes count as empty.
			if (count < 2) {
				return true;
			}
			// Two leading 0xFF bytes are taken as an unwritten file.
			return Arrays.equals(testData, new byte[] { (byte) 0xFF,
					(byte) 0xFF });
		} catch (Exception e) {
			return true;
		} finally {
			StreamTools.close(is);
		}
	}

	/**
	 * Calculate a new {@code CardFileSelector} by resolving the given
	 * {@code path} relative to the given {@code parent} selector.
	 * <p>
	 * This is a complementary method for
	 * {@link CardFileSelector#resolve(CardFileSelector)}.
	 * 
	 * @param parent
	 *            The parent selector defining the container for the
	 *            {@code path}.
	 * @param path
	 *            The path to resolve in relation to the given {@code parent}
	 *            selector.
	 * @return The resolved selector. If parent is <code>null</code> return the
	 *         given {@code path} itself.
	 */
	public static CardFileSelector resolve(CardFileSelector parent,
			CardFileSelector path) {
		// A null parent passes path through unchanged, even when path is null.
		if (parent == null) {
			return path;
		}
		return parent.resolve(path);
	}

	private CardFileTools() {
		super();
	}

}
