/*
 * Turns a PDF file specification into something usable outside the PDF, either a document model or
 * a file opened in a viewer or program. Both paths first obtain a locator for the specification's
 * content through FileSpecificationTools. When no locator is available, they do nothing further.
 */
package com.rentatix.instrument.attachments;

import com.rentatix.application.processor.ViewerTools;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.pdf.app.files.FileSpecificationTools;
import de.obvara.pdf.pd.PDFileSpecification;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reporter.Reporter;

import java.io.IOException;

import org.eclipse.swt.program.Program;

public class EmbeddedFileTools {

  /**
   * @param fileSpecification
   * @return The document for the file, or null if it has no locator.
   * @throws IOException
   */
  public static IDocument createDocument(
      final PDFileSpecification fileSpecification) throws IOException {
    final ILocator locator = FileSpecificationTools
        .getLocator(fileSpecification);
    // A specification without a locator yields null rather than an exception.
    if (locator == null) {
      return null;
    }
    return DocumentTools.createFromLocator(locator, Args.create());
  }

  /**
   * Opens the file in a viewer if its type is known, otherwise with the
   * system's associated program.
   * 
   * @param fileSpecification
   */
  public static void openFile(final PDFileSpecification fileSpecification) {
    final ILocator locator;
    try {
      locator = FileSpecificationTools.getLocator(fileSpecification);
      if (locator == null) {
        return;
      }
      // The locator's extension picks the route; a type with no registered document type goes to
      // SWT's Program.launch with the locator's full name.
      final IDocumentType documentType = DocumentOutlet.get()
          .lookupDocumentTypeForExtension(locator.getType());
      if (documentType == null) {
        Program.launch(locator.getFullName());
      }
      else {
        IDocument document = documentType.createFromLocator(locator,
            Args.create());
        try {
          ViewerTools.open(document);
        }
        finally {
          // The document is released after it is handed to the viewer, also when opening throws.
          document.release(null);
        }
      }
    }
    catch (IOException e) {
      // I/O failures are reported as a message rather than thrown, so callers of openFile do not
      // see them as exceptions.
      Reporter.get().reportMessage("File Attachment",
          "can not open file", 0);
    }
  }

}
