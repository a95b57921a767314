package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDBuildProperties;
import de.obvara.security.method.pdf.common.PDFAdditionalInfoSet;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.IArgs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDDocumentSignerTools {
    private static final Logger Log = LoggerFactory.getLogger(PDDocumentSignerTools.class);

    /**
     * Never returns null: a missing argument or a value that cannot be converted both give an
     * empty PDFAdditionalInfoSet, the latter with a warning logged.
     */
    public static IAdditionalInfoSet getAdditionalInfoSet(IArgs args) {
        Object obj = args.get("additionalInfoSet");
        if (obj == null) {
            return new PDFAdditionalInfoSet();
        }
        try {
            return (IAdditionalInfoSet) ConverterRegistry.get().convert(obj, IAdditionalInfoSet.class);
        } catch (ConversionException e) {
            Log.warn(e.getMessage(), e);
        }
        return new PDFAdditionalInfoSet();
    }

    public static PDBuildProperties getBuildProperties(IArgs args) {
        Object obj = args.get("buildProperties");
        // Returns null when the argument is absent and throws ClassCastException for any other
        // type.
        return (PDBuildProperties) obj;
    }

    private PDDocumentSignerTools() {
        super();
    }

}
