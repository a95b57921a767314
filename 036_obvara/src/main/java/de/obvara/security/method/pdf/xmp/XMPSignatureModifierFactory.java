/*
 * Creates XMPSignatureModifier instances from named arguments, passing the PDF/A flag and the
 * signature bytes to the new modifier's setters.
 */
package de.obvara.security.method.pdf.xmp;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for creating a XMP metadata modifier that adds information about
 * the signature.
 */
public class XMPSignatureModifierFactory extends CommonInstantiatingFactory<XMPSignatureModifier> {
	/**
	 * Identifier equal to the fully qualified class name.
	 */
	public static final String ID = XMPSignatureModifierFactory.class.getName();

	public static final String ARG_PDFA_COMPLIANT = "pdfaCompliant";

	public static final String ARG_SIGNATURE_DATA = "signatureData";

	@Override
	protected XMPSignatureModifier basicCreateInstance(IArgs args) throws ObjectCreationException {
		// A missing pdfaCompliant argument defaults to false.
		boolean pdfaCompliant = ArgTools.getBool(args, ARG_PDFA_COMPLIANT, false);
		// The null default makes an absent signatureData argument detectable, so creation fails
		// with ObjectCreationException rather than producing a modifier without data.
		byte[] signatureData = ArgTools.getByteArray(args, ARG_SIGNATURE_DATA, null);

		if (signatureData == null) {
			throw new ObjectCreationException(String.format("Missing %s arg", ARG_SIGNATURE_DATA));
		}

		// Creation
		XMPSignatureModifier modifier = new XMPSignatureModifier();
		modifier.setPdfaCompliant(pdfaCompliant);
		modifier.setSignatureData(signatureData);

		return modifier;
	}

	public Class<? extends XMPSignatureModifier> getResultType() {
		return XMPSignatureModifier.class;
	}
}
