/*
 * Parses a string into a map with Converter.asMap, wraps it as IArgs, and asks the global
 * ConverterRegistry for an IAdditionalInfoSet. The concrete set type therefore depends on which
 * IArgs converter is registered there.
 */
package de.obvara.security.method.pdf.common;

import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.Converter;

import java.util.Map;

/**
 * Converts a java.lang.String object to a {@link PDFAdditionalInfoSet} object.
 * 
 */
public class PDFAdditionalInfoSetFromStringConverter implements
    IConverter<String, IAdditionalInfoSet> {
  public IAdditionalInfoSet convert(String source) throws ConversionException {
    Map<String, Object> map = Converter.asMap(source);
    IArgs args = ArgTools.toArgs(map);
    return ConverterRegistry.get().convert(args, IAdditionalInfoSet.class);
  }

  public Class<String> getSourceType() {
    return String.class;
  }

  public Class<IAdditionalInfoSet> getTargetType() {
    return IAdditionalInfoSet.class;
  }
}
