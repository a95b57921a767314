/*
 * Builds a FormLocker and configures it from the call arguments before it runs.
 */
package com.rentatix.pdf.processor.formlocker;

import com.rentatix.document.pdf.FormFilter;
import com.rentatix.document.pdf.IFieldSet;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.List;

public class FormLockerFactory extends CommonDocumentProcessorFactory {

  public static final String ID = FormLockerFactory.class.getName();

  @Override
  protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args)
      throws ObjectCreationException {
    FormLocker locker = new FormLocker(this, document);
    // The filter is read from the "filter" argument as a FormFilter item, and is ALL when the
    // argument is absent.
    locker.setFilter((FormFilter) ArgTools.getEnumItem(args, FormFilter.META, FormLocker.ARG_FILTER,
        FormFilter.ALL.getId()));

    List fields = (List) args.get(FormLocker.ARG_FIELDS);
    // A missing fields list becomes an empty list, so the contains checks in lockFields always
    // have a list to search.
    if (fields == null) {
      fields = new ArrayList();
    }
    locker.setFields(fields);
    // This may set null; FormLocker then builds the field set from the document itself.
    locker.setFieldSet((IFieldSet) args.get(FormLocker.ARG_FIELDSET));
    return locker;
  }
}
