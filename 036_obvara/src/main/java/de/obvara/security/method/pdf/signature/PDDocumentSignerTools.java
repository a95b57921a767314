/*
 * Static helpers that turn loosely typed signing arguments into typed objects: additional info,
 * appearance creator, build properties, digester and timestamp creator. A helper also builds a
 * certificate-based appearance from a signer.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.pd.PDBuildProperties;
import de.obvara.pdf.signature.appearance.CertificateAppearanceCreator;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.info.IPublicKeyInfo;
import de.obvara.security.certificate.info.X500SimpleName;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.method.pdf.common.PDFAdditionalInfoSet;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.IArgs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDDocumentSignerTools {
    private static final Logger Log = LoggerFactory.getLogger(PDDocumentSignerTools.class);

    /**
     * An appearance showing the first certificate of the signer's path, or null if the signer has
     * no certificate.
     */
    public static IAppearanceCreator createCertificateAppearanceCreator(ISigner signer) {
        // A missing signer, an empty certificate path or a null first entry all give null rather
        // than an exception.
        if (signer == null) {
            return null;
        }
        IX509PublicKeyCertificate[] path = signer.getCertificatePath();
        if (path == null || path.length == 0 || path[0] == null) {
            return null;
        }
        // Only the first element of the path is used, so for example the CA certificates later in
        // a chain are ignored.
        final IX509PublicKeyCertificate certificate = path[0];
        // The issuer and subject names are rebuilt from the certificate on every call instead of
        // being stored once.
        IPublicKeyInfo keyInfo = new IPublicKeyInfo() {
            @Override
            public X500SimpleName getIssuer() {
                return new X500SimpleName(certificate.getIssuerX500Principal());
            }

            @Override
            public X500SimpleName getSubject() {
                return new X500SimpleName(certificate.getSubjectX500Principal());
            }
        };
        return new CertificateAppearanceCreator(keyInfo);
    }

    public static IAdditionalInfoSet getAdditionalInfoSet(IArgs args) {
        Object obj = args.get("additionalInfoSet");
        // If the argument is missing, or cannot be converted below, the result is a fresh empty
        // set, so callers never receive null.
        if (obj == null) {
            return new PDFAdditionalInfoSet();
        }
        try {
            return ConverterRegistry.get().convert(obj, IAdditionalInfoSet.class);
        } catch (ConversionException e) {
            // A failed conversion is only logged, unlike the appearance creator below, where it
            // throws.
            Log.warn(e.getMessage(), e);
        }
        return new PDFAdditionalInfoSet();
    }

    /**
     * The appearance creator given in args, or null.
     */
    public static IAppearanceCreator getAppearanceCreator(IArgs args) {
        Object obj = args.get(IPDDocumentSigner.ARG_APPEARANCECREATOR);
        if (obj == null) {
            return null;
        }
        try {
            return ConverterRegistry.get().convert(obj, IAppearanceCreator.class);
        } catch (ConversionException e) {
            // An unconvertible value is reported as IllegalArgumentException, with the conversion
            // error as the cause.
            throw new IllegalArgumentException("'" + IPDDocumentSigner.ARG_APPEARANCECREATOR + "' invalid", e);
        }
    }

    public static PDBuildProperties getBuildProperties(IArgs args) {
        Object obj = args.get("buildProperties");
        // A plain cast: a value of any other type raises ClassCastException, and a missing key
        // yields null.
        return (PDBuildProperties) obj;
    }

    /**
     * The digester named in args, else the one named by defaultValue.
     */
    public static IDigester getDigester(IArgs args, String defaultValue) {
        return DigestTools.getDigester(args, defaultValue);
    }

    /**
     * The timestamp creator for the timestamp device in args, or null.
     */
    public static ITimestampCreator getTimestampCreator(IArgs args) {
        return AdESSignerTools.createTimestampCreator(args);
    }

    /**
     * The private constructor keeps the class from being instantiated; it is used only through its
     * static methods.
     */
    private PDDocumentSignerTools() {
        super();
    }

}
