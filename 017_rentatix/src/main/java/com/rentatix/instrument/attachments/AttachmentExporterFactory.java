/*
 * Creates AttachmentExporter instances for a document, taking the target locator and the
 * attachment selection from processor arguments. The selection is resolved against the document's
 * embedded files here, so the exporter receives EmbeddedFile objects. With no list argument it
 * gets every embedded file. Otherwise it gets one entry per list element, and each element may be
 * an EmbeddedFile, a COSString name or a plain String name.
 */
package com.rentatix.instrument.attachments;

import com.rentatix.application.common.ApplicationLocatorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.files.EmbeddedFile;
import de.obvara.pdf.app.files.EmbeddedFiles;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.List;

public class AttachmentExporterFactory extends CommonDocumentProcessorFactory {

  public static final String ID = AttachmentExporterFactory.class.getName();

  /**
   * Creates a new {@link AttachmentExporter} configured from the given args.
   * 
   * @param document
   *          A valid {@link IDocument} instance.
   * 
   * @return a newly allocated {@link AttachmentExporter}.
   */
  @Override
  protected CommonProcessor basicCreateDocumentProcessor(
      final IDocument document, final IArgs args)
      throws ObjectCreationException {
    final AttachmentExporter loader = new AttachmentExporter(this,
        document);
    // Resolved with the application locator factory; the default is null.
    ILocator locator = ArgTools.getLocator(args,
        AttachmentExporter.ARG_LOCATOR, null, ApplicationLocatorFactory.get());
    loader.setLocator(locator);
    loader.setAttachments(getAttachments(document, args));
    return loader;
  }

  /**
   * @param document
   * @param args
   * @return The requested attachments, or all embedded files if none are
   *         given.
   */
  protected List<EmbeddedFile> getAttachments(IDocument document, IArgs args) {
    List<?> attachments = ArgTools.getList(args,
        AttachmentExporter.ARG_ATTACHMENTS, null);
    EmbeddedFiles embeddedFiles = EmbeddedFiles.get((PDDocument) document
        .getImpl());
    List<EmbeddedFile> result;
    // No list argument means exporting everything; an empty list instead gives an empty result,
    // which makes the exporter cancel.
    if (attachments == null) {
      result = embeddedFiles.getFiles();
    }
    else {
      result = new ArrayList<EmbeddedFile>();
      // The order and any duplicates of the argument list are kept, one result entry per element.
      for (Object object : attachments) {
        EmbeddedFile embeddedFile = null;
        if (object instanceof EmbeddedFile) {
          embeddedFile = (EmbeddedFile) object;
        }
        else if (object instanceof COSString) {
          // Name lookups go through this document's embedded files.
          embeddedFile = embeddedFiles.getFile((COSString) object);
        }
        else if (object instanceof String) {
          // A plain string becomes a COSString name first, so "a.txt" is looked up as
          // COSString.create("a.txt").
          embeddedFile = embeddedFiles.getFile(COSString
              .create((String) object));
        }
        else {
          // Any other element type rejects the whole request before an exporter exists.
          throw new IllegalArgumentException();
        }
        result.add(embeddedFile);
      }
    }
    return result;

  }
}
