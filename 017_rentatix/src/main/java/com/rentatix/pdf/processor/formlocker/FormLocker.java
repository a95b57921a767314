/*
 * Sets AcroForm fields of a PDF to read-only, choosing them with a filter and a list of fields.
 * basicRun calls lockFields, then reports success. lockFields walks every field reference in the
 * field set and compares it with the fields list. An entry in that list matches when it equals the
 * reference itself or the field's qualified name. The factory normally sets the filter, the list
 * and the field set before the run.
 */
package com.rentatix.pdf.processor.formlocker;

import com.rentatix.document.pdf.DocumentFieldSet;
import com.rentatix.document.pdf.FormFilter;
import com.rentatix.document.pdf.IFieldSet;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;

import java.util.Iterator;
import java.util.List;

public class FormLocker extends CommonDocumentProcessor {

  public static final String ARG_FILTER = "filter";

  public static final String ARG_FIELDS = "fields";

  public static final String ARG_FIELDSET = "fieldSet";

  /**
   * Holds field references or qualified name strings; both kinds are checked during matching.
   */
  private List fields;

  private FormFilter filter;

  private IFieldSet fieldSet;

  public FormLocker(IFactory factory, IDocument document) {
    super(factory, document);
  }

  @Override
  protected void basicRun() throws Exception {
    lockFields();
    ok();
  }

  public List getFields() {
    return fields;
  }

  /**
   * If no field set was supplied, one is built from the document's PDF on first use and kept for
   * later calls.
   */
  public IFieldSet getFieldSet() {
    if (fieldSet == null) {
      fieldSet = new DocumentFieldSet((PDDocument) getDocument().getImpl());
    }
    return fieldSet;
  }

  public FormFilter getFilter() {
    return filter;
  }

  /**
   * References without a backing form field are skipped instead of being locked.
   */
  protected void lockField(IFieldReference fieldReference) {
    PDAcroFormField field = fieldReference.getField();
    if (field == null) {
      return;
    }
    field.setReadOnly(true);
  }

  protected void lockFields() {
    List myFields = getFields();
    Iterator iter = getFieldSet().getFields().iterator();
    while (iter.hasNext()) {
      IFieldReference fieldReference = (IFieldReference) iter.next();
      // ALL locks every field. INCLUDE locks only matching fields, so an empty list locks nothing.
      // EXCLUDE locks the rest, so an empty list locks everything. A null filter locks nothing.
      if (getFilter() == FormFilter.ALL) {
        lockField(fieldReference);
      } else if (getFilter() == FormFilter.INCLUDE) {
        if (myFields.contains(fieldReference)
            || myFields.contains(fieldReference.getField().getQualifiedName())) {
          lockField(fieldReference);
        }
      } else if (getFilter() == FormFilter.EXCLUDE) {
        if (!(myFields.contains(fieldReference)
            || myFields.contains(fieldReference.getField().getQualifiedName()))) {
          lockField(fieldReference);
        }
      }
    }
  }

  public void setFields(List fields) {
    this.fields = fields;
  }

  public void setFieldSet(IFieldSet fieldSet) {
    this.fieldSet = fieldSet;
  }

  public void setFilter(FormFilter filter) {
    this.filter = filter;
  }
}
