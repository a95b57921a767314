package com.rentatix.document.image;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.rentatix.document.image.png.PNGDocumentType;

import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Data that is no image of the type is rejected when opened.
 */
class ImageDocumentTypeTest {

	@TempDir
	Path dir;

	@Test
	void noImageDataIsRejected() throws Exception {
		File file = dir.resolve("fake.png").toFile();
		// The bytes are plain ASCII text under a .png name, so only the content can make opening
		// fail; the exception must come from reading the data, not from the name.
		Files.write(file.toPath(), "not an image at all".getBytes("US-ASCII"));
		assertThrows(IOException.class, () -> new PNGDocumentType().createFromLocator(
				new FileLocator(file), Args.create()));
	}

}
