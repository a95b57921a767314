package com.rentatix.document.unknown;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file of unknown type is only accepted if it exists.
 */
class UnknownDocumentTypeTest {

	@TempDir
	Path dir;

	@Test
	void missingFileIsRejectedWithItsName() {
		// The file is never created, so the temporary folder holds no such file; the message is
		// also passed to assertTrue so that a failure prints it.
		File missing = dir.resolve("gone.bin").toFile();
		IOException e = assertThrows(IOException.class, () -> new UnknownDocumentType()
				.createFromLocator(new FileLocator(missing), Args.create()));
		assertTrue(e.getMessage().contains("gone.bin"), e.getMessage());
	}

}
