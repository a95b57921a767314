package de.obvara.tools.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Copies made by {@link FileTools}.
 */
class FileToolsTest {

	@Test
	void copyIntoOwnFolderMakesUniquelyNamedCopy(@TempDir File dir) throws Exception {
		File source = new File(dir, "a.txt");
		FileTools.createEmptyFile(source);
		// Copying into the folder that already holds the file must not overwrite it; the copy gets
		// the suffix _1 before the extension.
		File copy = FileTools.copyRecursivelyInto(source, dir, null);
		assertEquals(new File(dir, "a_1.txt"), copy);
		assertTrue(copy.isFile());
	}
}
