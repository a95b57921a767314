package de.obvara.viewer.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentatix.document.text.TextDocument;
import com.rentatix.document.text.TextDocumentType;

import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Bytes the encoding can't decode are shown as '?'; another encoding decodes them again.
 */
class TextViewerTest {

	@TempDir
	Path dir;

	@Test
	void undecodableBytesShowAsQuestionMarks() throws Exception {
		File file = dir.resolve("mixed.txt").toFile();
		// 0xFF is never valid in UTF-8; ISO-8859-1 maps each byte to the char of the same value,
		// here U+00FF.
		Files.write(file.toPath(), new byte[] { 'a', (byte) 0xFF, 'b' });
		TextDocument document = new TextDocumentType().createFromLocator(new FileLocator(file),
				Args.create());
		TextViewer viewer = (TextViewer) new TextViewerFactory().createInstance(Args.createNamed(
				"document", document));
		Container parent = new JPanel(new BorderLayout());
		viewer.createComponent(parent);
		assertEquals("a?b", viewer.getComponent().getText());
		// Changing the encoding decodes the same bytes again and updates the shown text.
		viewer.setEncoding("ISO-8859-1");
		assertEquals("a\u00FFb", viewer.getComponent().getText());
	}

}
