/*
 * Turns a loosely typed value into a certificate filter by converting it in stages: an owner
 * yields its certificate, an argument set becomes a locator, and byte arrays and locator streams
 * are parsed into certificates. A certificate then becomes a selector built from it. Strings are
 * trimmed and read either as an XML element that names a filter class or through the selector
 * serializer. Null and blank input yield null, and anything else fails with
 * ObjectCreationException.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.io.StringReader;
import java.security.cert.CertificateException;

public class CertificateFilterTools {

    /**
     * The checks run in sequence and each may replace value, so one input can pass through several
     * stages, e.g. IArgs becomes a locator, then a certificate, then a selector.
     */
    public static IX509CertificateFilter createCertificateFilter(Object value)
            throws ObjectCreationException {
        if (value instanceof IX509CertificateFilter) {
            return (IX509CertificateFilter) value;
        }
        if (value instanceof IX509PublicKeyCertificateOwner) {
            value = ((IX509PublicKeyCertificateOwner) value)
                    .getX509PublicKeyCertificate();
        }
        if (value instanceof IArgs) {
            try {
                value = LocatorTools.createLocator(value, LocatorFactory.get(),
                        null);
            } catch (IOException e) {
                throw new ObjectCreationException(e);
            }
        }
        if (value instanceof byte[]) {
            try {
                value = X509CertificateFactory.get().createCertificate(
                        (byte[]) value);
            } catch (CertificateException e) {
                throw new ObjectCreationException(e);
            }
        }
        if (value instanceof ILocator) {
            try {
                value = X509CertificateFactory.get().createCertificate(
                        ((ILocator) value).getInputStream());
            } catch (CertificateException e) {
                throw new ObjectCreationException(e);
            } catch (IOException e) {
                throw new ObjectCreationException(e);
            }
        }
        // Null is tested only after the conversions, so both a null argument and a conversion that
        // produced null return null instead of failing.
        if (value instanceof IX509PublicKeyCertificate) {
            return X509CertificateSelector
                    .createFrom((IX509PublicKeyCertificate) value);
        } else if (value == null) {
            return null;
        }
        if (value instanceof String) {
            String tmpString = ((String) value).trim();
            if (StringTools.isEmpty(tmpString)) {
                return null;
            }
            try {
                // A leading '<' marks XML, and the root element becomes an object of the filter
                // type; any other text goes to the selector serializer.
                if (tmpString.startsWith("<")) {
                    IElement element = ElementFactory.get()
                            .parse(new StringReader(tmpString)).getRootElement();
                    return ElementTools.createObject(
                            element, IX509CertificateFilter.class, null,
                            Args.create());
                }
                X509CertificateSelectorSerializer serializer = new X509CertificateSelectorSerializer();
                return serializer.deserialize(tmpString);
            } catch (Exception e) {
                throw new ObjectCreationException(e);
            }
        }
        throw new ObjectCreationException(
                "can't create certificate filter from " + value);
    }

    /**
     * Whatever value the name maps to goes through the same conversion, so null results and
     * exceptions come back unchanged.
     */
    public static IX509CertificateFilter getCertificateFilter(IArgs args,
            String name) throws ObjectCreationException {
        Object identifier = args.get(name);
        return createCertificateFilter(identifier);
    }

}
