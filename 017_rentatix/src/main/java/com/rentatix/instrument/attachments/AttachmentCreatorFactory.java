/*
 * Builds AttachmentCreator instances from processor arguments by copying each supported argument
 * into the matching setter. Absent arguments become null, and the creator supplies defaults for
 * mime type, dates and relationship when it runs.
 */
package com.rentatix.instrument.attachments;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

public class AttachmentCreatorFactory extends CommonDocumentProcessorFactory {

  public static final String ID = AttachmentCreatorFactory.class.getName();

  /**
   * Creates a new {@link AttachmentCreator} configured from the given args.
   * 
   * @param document
   *          A valid {@link IDocument} instance.
   * 
   * @return a newly allocated {@link AttachmentCreator}.
   */
  @Override
  protected CommonProcessor basicCreateDocumentProcessor(
      final IDocument document, final IArgs args)
      throws ObjectCreationException {
    final AttachmentCreator loader = new AttachmentCreator(this,
        document);

    // The locator is resolved through the document locator factory, with null as the default; the
    // creator needs a locator before it runs.
    ILocator locator = ArgTools.getLocator(args,
        AttachmentCreator.ARG_LOCATOR, null, DocumentLocatorFactory.get());
    loader.setLocator(locator);
    loader.setMimeType(ArgTools.getString(args,
        AttachmentCreator.ARG_MIMETYPE, null));
    loader.setDescription(ArgTools.getString(args,
        AttachmentCreator.ARG_DESCRIPTION, null));
    // The static helper turns a relationship string into a COSName, leaving null when the argument
    // is absent.
    loader.setRelationship(AttachmentCreator.getRelationship(args));
    // Taken raw from the args so that a COSDictionary value survives; the creator checks its type
    // only when it runs.
    loader.setAssociate(args.get(AttachmentCreator.ARG_ASSOCIATE));
    loader.setDateCreated(ArgTools.getDate(args,
        AttachmentCreator.ARG_DATECREATED, null));
    loader.setDateModified(ArgTools.getDate(args,
        AttachmentCreator.ARG_DATEMODIFIED, null));
    return loader;
  }
}
