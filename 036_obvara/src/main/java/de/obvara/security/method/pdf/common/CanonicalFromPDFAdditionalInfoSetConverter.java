/*
 * Turns a PDFAdditionalInfoSet into one string by mapping each info in the set's definition from
 * its name to the set's value for it, then passing that map to PreferencesTools.toString.
 */
package de.obvara.security.method.pdf.common;

import de.obvara.security.signature.additionalinfo.IAdditionalInfo;
import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.preferences.PreferencesTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Converts a {@link PDFAdditionalInfoSet} object to a {@link Canonical}
 * object.
 * 
 */
public class CanonicalFromPDFAdditionalInfoSetConverter implements
    IConverter<PDFAdditionalInfoSet, String> {

  public String convert(PDFAdditionalInfoSet source) throws ConversionException {
    // Keys come from the definition, not from the stored values, so values set under names outside
    // the definition are dropped and defined infos without a value map to null.
    Map<Object, Object> infoValueMap = new HashMap<Object, Object>();
    for (Iterator i = source.getDefinition().iterator(); i.hasNext();) {
      IAdditionalInfo info = (IAdditionalInfo) i.next();
      String tempKey = info.getName();
      String tempValue = source.getValue(info);
      infoValueMap.put(tempKey, tempValue);
    }
    return PreferencesTools.toString(infoValueMap);
  }

  public Class<PDFAdditionalInfoSet> getSourceType() {
    return PDFAdditionalInfoSet.class;
  }

  public Class<Canonical> getTargetType() {
    return Canonical.class;
  }

}
