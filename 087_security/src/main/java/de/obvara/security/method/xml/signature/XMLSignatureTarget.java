package de.obvara.security.method.xml.signature;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;

/**
 * A reference by URI (for example "#xpointer(/)" for the whole document), with the
 * transformations applied before digesting. It is an argument set ("uri", "transforms"), so that
 * lists of references can be described and handed on as arguments.
 */
public class XMLSignatureTarget extends Args implements ISignatureTarget {

	public XMLSignatureTarget(String uri) {
		super();
		put(XMLSignerTools.REFERENCE_URI, uri);
		// The transforms list exists from construction, so addTransformation always finds it.
		put(XMLSignerTools.REFERENCE_TRANSFORMS, Args.create());
	}

	public void addTransformation(ITransformation transformation) {
		ArgTools.getArgs(this, XMLSignerTools.REFERENCE_TRANSFORMS, null).add(transformation);
	}

	@Override
	public Reference createReference(XMLSignatureContainerBuilder builder) throws Exception {
		List<Transform> transforms = new ArrayList<>();
		// Transforms are applied in the order they were added.
		for (ITransformation transformation : getTransformations()) {
			transforms.add(transformation.createTransform(builder.getSignatureFactory()));
		}
		// All references share the builder's single digest method.
		return builder.getSignatureFactory().newReference(getUri(), builder.getDigestMethod(),
				transforms, null, null);
	}

	public List<ITransformation> getTransformations() {
		List<ITransformation> result = new ArrayList<>();
		IArgs transforms = ArgTools.getArgs(this, XMLSignerTools.REFERENCE_TRANSFORMS, Args.create());
		for (int i = 0; i < transforms.size(); i++) {
			// Every entry must be an ITransformation; any other entry throws ClassCastException.
			result.add((ITransformation) transforms.get(i));
		}
		return result;
	}

	public String getUri() {
		return ArgTools.getString(this, XMLSignerTools.REFERENCE_URI, null);
	}
}
