package de.obvara.security.method.xml.signing;

import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

/**
 * A transformation that does a canonical XML transformation.
 *
 */
public class GenericCanonicalXMLTransformation extends Transformation {
    private String algorithm;

    /**
     * Stays null when the one-argument constructor is used, so callers of getParameters must
     * handle a missing spec.
     */
    private C14NMethodParameterSpec parameters;

    /**
     * Create a transformation handler for the given canonical algorithm.
     * <p>
     * 
     * @param algorithm
     *            The algorithm to use for the canonical transformation
     */
    public GenericCanonicalXMLTransformation(String algorithm) {
        super();
        // The algorithm string is stored unchecked, so null or unknown names pass straight through
        // to getAlgorithm.
        this.algorithm = algorithm;
    }

    /**
     * Create a transformation handler for the given canonical algorithm.
     * <p>
     * 
     * @param algorithm
     *            The algorithm to use for the canonical transformation
     */
    public GenericCanonicalXMLTransformation(String algorithm,
            C14NMethodParameterSpec parameters) {
        super();
        this.algorithm = algorithm;
        this.parameters = parameters;
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    public C14NMethodParameterSpec getParameters() {
        return parameters;
    }

}
