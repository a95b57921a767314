package de.obvara.cloudsuite.gears.blacken.service;

import static com.rentatix.pdf.processor.flatten.FlattenerTest.assertSquareFilled;
import static com.rentatix.pdf.processor.flatten.FlattenerTest.writeSquare;

import com.rentatix.document.pdf.PDFDocumentType;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFFlattenerTest {

	@Test
	void appearanceWithBBoxAwayFromOriginFillsTheAnnotationRectangle(@TempDir Path dir) throws Exception {
		File input = dir.resolve("square.pdf").toFile();
		writeSquare(input);
		IDocument<PDDocument> document = new PDFDocumentType().createFromLocator(new FileLocator(input),
				Args.create());
		try {
			IArgs args = Args.create();
			args.put("document", document);
			// the flattener saves the document where it was read from
			FunctorTools.perform(PDFFlattenerFactory.ID, args);
		} finally {
			document.release(null);
		}
		assertSquareFilled(input);
	}
}
