package de.obvara.security.method.xml.signature;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

/**
 * A transformation given by its algorithm URI alone, without parameters. It is an argument set
 * ("algorithm"), so that it can be part of a reference description.
 */
public class Transformation extends Args implements ITransformation {

	/**
	 * The algorithm is kept under "algorithm", so the same transformation can be rebuilt from its
	 * argument description.
	 */
	public Transformation(String algorithm) {
		super();
		put(XMLSignerTools.TRANSFORM_ALGORITHM, algorithm);
	}

	@Override
	public Transform createTransform(XMLSignatureFactory factory)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		// Passing null parameters fits only algorithms that need none.
		return factory.newTransform(getAlgorithm(), (TransformParameterSpec) null);
	}

	@Override
	public String getAlgorithm() {
		return ArgTools.getString(this, XMLSignerTools.TRANSFORM_ALGORITHM, null);
	}
}
