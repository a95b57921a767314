package de.obvara.security.method.cms.validation;

import de.obvara.security.app.signature.CommonValidationDataExtender;
import de.obvara.security.method.cms.signature.CMSSignatureEntry;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.attribute.IAttributeSupport;

import java.io.IOException;

/**
 * Attach the {@link IExtendedValidationData} to the signature.
 * 
 * @see de.obvara.security.validation.IExtendedValidationData
 * 
 */
public class ResultValidationDataAppender extends 
		CommonValidationDataExtender<CMSSignatureEntry> {

	/**
	 * The class name serves as the attribute key, which keeps it distinct from other attribute
	 * users.
	 */
	private static final String ATTR_VALIDATIONDATA = ResultValidationDataAppender.class
			.getName();
	
	/**
	 * Retrieve the validation data attached to the signature with
	 * {@link #extend(CMSSignatureEntry, IExtendedValidationData)}.
	 * 
	 * @param signatureContainer
	 *            The signature to retrieve the validation data from.
	 * @return The validation data attached to the signature.
	 */
	public static IExtendedValidationData getValidationData(ISignatureContainer<?> signatureContainer) {
		// Containers without attribute support cannot carry the data, so null is returned for
		// them, as for containers never extended.
		if(signatureContainer instanceof IAttributeSupport) {
			return (IExtendedValidationData) signatureContainer
					.getAttribute(ATTR_VALIDATIONDATA);
		}
		return null;
	}
	
	@Override
	protected void extend(CMSSignatureEntry entry,  IExtendedValidationData validationData) throws IOException {
		// Replaces any validation data previously attached to this container.
		entry.getSignatureContainer().setAttribute(ATTR_VALIDATIONDATA, validationData);
	}
	
}
