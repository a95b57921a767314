package de.obvara.processor.document.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.common.CommonDocumentType;
import de.obvara.document.common.CommonSaveFunctor;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.objectmodel.FunctorMethod;
import de.obvara.tools.objectmodel.ObjectModelTools;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A text document loaded from a file, a document processor run on it and the result saved, through
 * the document outlet, the document type registry and the processor lifecycle.
 */
class DocumentProcessorTest {

	/** A document on a text held in a StringBuilder. */
	static class TextDocument extends CommonDocument<StringBuilder> {
		TextDocument(IDocumentType type, ILocator locator, StringBuilder text) {
			super(type, locator, text);
		}
	}

	/** The type of the text documents ("txt"). */
	static class TextDocumentType extends CommonDocumentType<TextDocument, StringBuilder> {

		@Override
		protected TextDocument basicCreateFromImpl(ILocator locator, Object impl) {
			return new TextDocument(this, locator, (StringBuilder) impl);
		}

		@Override
		protected TextDocument basicCreateFromLocator(ILocator locator, IArgs args)
				throws IOException {
			// Read as UTF-8, the same encoding the save functor writes.
			byte[] bytes = locator.getInputStream().readAllBytes();
			return new TextDocument(this, locator,
					new StringBuilder(new String(bytes, StandardCharsets.UTF_8)));
		}

		@Override
		protected TextDocument basicCreateNew(IArgs args) {
			return null;
		}

		@Override
		protected String getBaseName(Object source) {
			return "text";
		}

		@Override
		protected String getBaseType(Object source) {
			return "txt";
		}

		@Override
		protected String getDefaultDefaultExtension() {
			return "txt";
		}

		@Override
		protected String getDefaultDefaultMimeType() {
			return "text/plain";
		}

		@Override
		public String getLabel() {
			return "Text";
		}
	}

	/** "save" of the text documents: writes the text to the given locator or its own. */
	static class TextSaveFunctor extends CommonSaveFunctor {
		@Override
		protected Object basicSave(IDocument document, ILocator locator, IArgs args) {
			// A null locator saves the document back to where it was loaded from. The processor
			// relies on this to rewrite the file.
			ILocator target = locator == null ? document.getLocator() : locator;
			try (OutputStream out = target.getOutputStream()) {
				out.write(document.getImpl().toString().getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				// basicSave declares no checked exception, so the IOException is wrapped.
				throw new IllegalStateException(e);
			}
			return target;
		}
	}

	/** Upper-cases the text of its document, saves it and ends with the new text. */
	static class UpperCaseProcessor
			extends CommonDocumentProcessor<IDocument<StringBuilder>, StringBuilder, String> {

		UpperCaseProcessor(IFactory factory, IDocument<StringBuilder> document) {
			super(factory, document);
		}

		@Override
		protected void basicRun() throws Exception {
			// The model is the document's own StringBuilder. Changing it in place is what the save
			// then writes.
			StringBuilder text = getModel();
			String upper = text.toString().toUpperCase();
			text.replace(0, text.length(), upper);
			// Saving comes before the result is set, so a failed save ends the run without a
			// result.
			saveDocument(null);
			setResult(upper);
			ok();
		}
	}

	static class UpperCaseProcessorFactory extends CommonDocumentProcessorFactory {
		UpperCaseProcessorFactory() {
			setId("test.uppercase");
		}

		@Override
		protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
			return new UpperCaseProcessor(this, document);
		}
	}

	private final TextDocumentType type = new TextDocumentType();

	@BeforeEach
	void registerType() {
		// The type and the "txt" extension must be registered before load so a ".txt" file is
		// given this type.
		DocumentOutlet.get().registerDocumentType(type);
		DocumentOutlet.get().registerExtension("txt|Text", type);
		// Binds "save" on TextDocument to TextSaveFunctor. The test expects the file to be
		// rewritten through it.
		ObjectModelTools.registerMethod(ObjectModelTools.createSelector(TextDocument.class.getName()),
				new FunctorMethod("save", new TextSaveFunctor()));
	}

	@AfterEach
	void unregisterType() {
		// Only the type is unregistered. The extension and the save method stay registered.
		DocumentOutlet.get().unregisterDocumentType(type);
	}

	@Test
	void documentLoadedProcessedAndSaved(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("letter.txt");
		Files.writeString(file, "hello world");

		IDocument document = DocumentTools.load(file.toFile());
		assertSame(type, document.getType());
		// The short name is the file name without its extension.
		assertEquals("letter", document.getShortName());

		// The result is read through getResult, which starts the run.
		UpperCaseProcessor processor = (UpperCaseProcessor) new UpperCaseProcessorFactory()
				.createInstance(Args.createNamed("document", document));
		assertEquals("HELLO WORLD", processor.getResult());

		assertTrue(processor.isDone());
		assertEquals("HELLO WORLD", Files.readString(file));
		// the processor dropped its reference, the caller's one is left
		assertEquals(1, document.getReferenceCount());
		document.release(null);
		assertEquals(0, document.getReferenceCount());
	}

	@Test
	void failingRunEndsProcessorWithItsFailure(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("empty.txt");
		Files.writeString(file, "");
		IDocument document = DocumentTools.load(file.toFile());
		UpperCaseProcessorFactory factory = new UpperCaseProcessorFactory() {
			@Override
			protected CommonProcessor basicCreateDocumentProcessor(IDocument doc, IArgs args) {
				return new UpperCaseProcessor(this, doc) {
					@Override
					protected void basicRun() throws Exception {
						throw new IOException("disk full");
					}
				};
			}
		};
		CommonProcessor<?> processor = (CommonProcessor<?>) factory
				.createInstance(Args.createNamed("document", document));
		// the first call starts the processor, which rethrows the failure of its run
		assertThrows(ComponentTargetException.class, processor::getResult);
		// A second call does not run again. It throws the stored failure, with the run's exception
		// as its cause.
		FunctorException failure = assertThrows(FunctorException.class, processor::getResult);
		assertEquals("disk full", failure.getCause().getMessage());
		assertTrue(processor.isDone());
		// The factory keeps no instance after the failed run.
		assertEquals(0, factory.size());
		// The processor gave its document reference back even though the run failed.
		assertEquals(1, document.getReferenceCount());
		document.release(null);
	}

	@Test
	void cancelAfterCompletionKeepsTheResult(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("note.txt");
		Files.writeString(file, "done");
		IDocument document = DocumentTools.load(file.toFile());
		UpperCaseProcessor processor = (UpperCaseProcessor) new UpperCaseProcessorFactory()
				.createInstance(Args.createNamed("document", document));
		assertEquals("DONE", processor.getResult());
		// Cancelling a finished processor leaves its result in place for both get and getResult.
		processor.cancel(true);
		assertEquals("DONE", processor.get());
		assertEquals("DONE", processor.getResult());
		document.release(null);
	}
}
