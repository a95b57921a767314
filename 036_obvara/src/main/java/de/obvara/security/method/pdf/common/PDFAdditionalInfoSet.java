/*
 * Stores additional-info values in a map keyed by info name and exposes them both as an
 * IAdditionalInfoSet and as a string evaluator. All instances share one static
 * PDFAdditionalInfoDefinition.
 */
package de.obvara.security.method.pdf.common;

import de.obvara.security.signature.additionalinfo.IAdditionalInfo;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoDefinition;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.util.HashMap;
import java.util.Map;

/**
 * A java bean representation that is usable as a set of additional information
 * for PDF document signatures.
 * 
 */
public class PDFAdditionalInfoSet implements IAdditionalInfoSet,
    IStringEvaluator {

  private static final PDFAdditionalInfoDefinition definition = new PDFAdditionalInfoDefinition();

  /**
   * Keys are names only, so setValue(info, v) and setValue(info.getName(), v) write the same
   * entry; names are not checked against the definition.
   */
  private Map<String, String> values;

  public PDFAdditionalInfoSet() {
    values = new HashMap<String, String>();
  }

  public Object evaluate(String expression, IArgs args)
      throws EvaluationException {
    // The expression is used directly as a key, and args are ignored: evaluate("Reason", args)
    // returns the stored reason, and a missing key yields the empty string.
    Object value = getValue(expression);
    if (value == null) {
      return "";
    }
    return StringTools.safeString(value);
  }

  public IAdditionalInfoDefinition getDefinition() {
    return definition;
  }

  public String getValue(IAdditionalInfo info) {
    return values.get(info.getName());
  }

  public String getValue(String name) {
    return values.get(name);
  }

  public void setValue(IAdditionalInfo info, String value) {
    this.values.put(info.getName(), value);
  }

  public void setValue(String infoDefinitionName, String value) {
    this.values.put(infoDefinitionName, value);
  }

}
