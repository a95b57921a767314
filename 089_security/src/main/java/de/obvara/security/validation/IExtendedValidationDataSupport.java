package de.obvara.security.validation;

/**
 * Supporting objects that contain <i>extendedValidationData</i>.
 */
public interface IExtendedValidationDataSupport {

    /**
     * Returns the extended validation data held by this object.
     */
    public IExtendedValidationData getExtendedValidationData();

}
