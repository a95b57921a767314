/*
 * Supplies a fixed reference list with one target for the whole document, ignoring the given
 * arguments and building a new list on each call.
 */
package de.obvara.security.document.type.xml.signature;

import de.obvara.security.method.xml.signature.ExclusiveCanonicalXMLTransformation;
import de.obvara.security.method.xml.signature.XMLSignatureTarget;
import de.obvara.security.method.xml.signature.XPath2Transformation;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class NonFinalSignatureReferencesFactory implements IFactory<IArgs> {

    final public static String ID = NonFinalSignatureReferencesFactory.class
            .getName();

    @Override
    public IArgs createInstance(IArgs args) throws ObjectCreationException {
        IArgs targets = Args.create();
        String uri = "#xpointer(/)";
        XMLSignatureTarget target = new XMLSignatureTarget(uri);
        // The XPath filter subtracts every XML Signature element anywhere in the document before
        // digesting, so signature elements added or removed later leave this digest unchanged.
        // Exclusive canonicalization then normalizes the remaining nodes.
        target.addTransformation(new XPath2Transformation("subtract",
                "//*[namespace-uri()='http://www.w3.org/2000/09/xmldsig#' and local-name()='Signature']"));
        target.addTransformation(new ExclusiveCanonicalXMLTransformation());
        targets.add(target);
        return targets;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public Class<IArgs> getResultType() {
        return IArgs.class;
    }
}
