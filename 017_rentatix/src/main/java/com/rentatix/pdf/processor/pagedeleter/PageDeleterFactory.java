/*
 * Creates the PageDeleter processor for a document.
 */
package com.rentatix.pdf.processor.pagedeleter;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

public class PageDeleterFactory extends CommonDocumentProcessorFactory {

  /**
   * PageDeleteEffectFunctor uses this same string to run the page deleter through the wizard, so
   * both must stay identical.
   */
  public static final String ID = "com.rentatix.pdf.processor.pagedeleter.PageDeleterFactory";

  @Override
  protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
    return new PageDeleter(this, document);
  }

}
