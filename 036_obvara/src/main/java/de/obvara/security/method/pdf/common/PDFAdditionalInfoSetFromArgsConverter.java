/*
 * Builds a fresh PDFAdditionalInfoSet by copying every binding of the argument set into it by
 * name.
 */
package de.obvara.security.method.pdf.common;

import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

/**
 * Converts an {@link IArgs} object that is a set of arguments to a
 * {@link PDFAdditionalInfoSet} object.
 * 
 */
public class PDFAdditionalInfoSetFromArgsConverter implements
    IConverter<IArgs, IAdditionalInfoSet> {

  public IAdditionalInfoSet convert(IArgs infos) throws ConversionException {
    PDFAdditionalInfoSet additionalInfoSet = new PDFAdditionalInfoSet();
    for (IArgs.IBinding binding : infos) {
      String name = binding.getName();
      // Each value passes through StringTools.safeString before storing. Names are taken as given,
      // so bindings outside the PDF definition are kept, and a later binding with the same name
      // overwrites an earlier one.
      String value = StringTools.safeString(binding.getValue());
      additionalInfoSet.setValue(name, value);
    }
    return additionalInfoSet;
  }

  public Class<IArgs> getSourceType() {
    return IArgs.class;
  }

  public Class<IAdditionalInfoSet> getTargetType() {
    return IAdditionalInfoSet.class;
  }

}
