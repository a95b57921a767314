/*
 * Supplies a fixed reference list for signing: one target covering the whole document via
 * #xpointer(/), with the enveloped signature transform so the signature element holding this
 * reference is left out of the digest. The given arguments are ignored, and each call returns a
 * new list.
 */
package de.obvara.security.document.type.xml.signature;

import de.obvara.security.method.xml.signature.EnvelopedSignatureTransformation;
import de.obvara.security.method.xml.signature.XMLSignatureTarget;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class FinalSignatureReferencesFactory implements IFactory<IArgs> {

    final public static String ID = FinalSignatureReferencesFactory.class
            .getName();

    @Override
    public IArgs createInstance(IArgs args) throws ObjectCreationException {
        IArgs targets = Args.create();
        String uri = "#xpointer(/)";
        XMLSignatureTarget target = new XMLSignatureTarget(uri);
        target.addTransformation(new EnvelopedSignatureTransformation());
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
