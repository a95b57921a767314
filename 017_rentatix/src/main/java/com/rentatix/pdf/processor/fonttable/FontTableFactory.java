/*
 * Creates a FontTable for the given document; the arguments are not used at construction time.
 */
package com.rentatix.pdf.processor.fonttable;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

public class FontTableFactory extends CommonDocumentProcessorFactory {

  @Override
  protected CommonProcessor basicCreateDocumentProcessor(IDocument doc, IArgs args) {
    return new FontTable(this, doc);
  }
}
