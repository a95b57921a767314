/*
 * Builds SPUserNoticeQualifier instances from a nested argument set. The explicit text is read
 * from the top level. Under noticeReference it reads an organization and a set of notice-number
 * bindings, converts each binding to an int through the converter registry, and combines the pair
 * into a NoticeReference.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.CommonQualifierFactory;
import de.obvara.security.signature.policy.INoticeReference;
import de.obvara.security.signature.policy.NoticeReference;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * Create a simple {@link ISPUserNoticeQualifier} instance from predefined
 * values.
 */
public class SPUserNoticeQualifierFactory extends
		CommonQualifierFactory<SPUserNoticeQualifier> {

	/** Argument key that defines the {@link INoticeReference} */
	public static final String ARG_NOTICEREFERENCE = "noticeReference"; //$NON-NLS-1$

	/** Argument key that defines the notice text */
	public static final String ARG_EXPLICITTEXT = "explicitText"; //$NON-NLS-1$

	/** Argument key that defines {@link INoticeReference#getOrganization()} */
	public static final String ARG_ORGANIZATION = "organization"; //$NON-NLS-1$

	/** Argument key that defines the {@link INoticeReference#getNoticeNumbers()} */
	public static final String ARG_NOTICENUMBERS = "noticeNumbers"; //$NON-NLS-1$

	/**
	 * @see de.obvara.security.signature.policy.CommonQualifierFactory#getOID()
	 */
	@Override
	protected String getOID() {
		return ISPUserNoticeQualifier.OID;
	}

	public Class<SPUserNoticeQualifier> getResultType() {
		return SPUserNoticeQualifier.class;
	}

	@Override
    protected SPUserNoticeQualifier basicCreateInstance(final IArgs args)
			throws ObjectCreationException {
		// Absent explicit text stays null, and getStringValue later skips it.
		String explicitText = ArgTools.getString(args, ARG_EXPLICITTEXT, null);
		INoticeReference noticeReference = null;

		IArgs aNoticeReference = ArgTools.getArgs(args, ARG_NOTICEREFERENCE,
				null);
		// Without a noticeReference argument the qualifier gets a null reference rather than an
		// empty one.
		if (aNoticeReference != null) {
			String organization = ArgTools.getString(aNoticeReference,
					ARG_ORGANIZATION, null);
			// Defaulting to an empty Args means a reference given without numbers yields a
			// zero-length array rather than null.
			IArgs aNoticeNumbers = ArgTools.getArgs(aNoticeReference,
					ARG_NOTICENUMBERS, Args.create());
			// The array is sized from the binding count up front and filled in iteration order.
			// For example, two bindings converting to 5 and 9 give {5, 9}.
			int[] noticeNumbers = new int[aNoticeNumbers.size()];
			int index = 0;
			Iterator<IArgs.IBinding> i = aNoticeNumbers.bindings();
			while (i.hasNext()) {
				IArgs.IBinding binding = i.next();
				try {
					// The Integer result is unboxed into the int slot. A ConversionException
					// aborts the whole creation as an ObjectCreationException, so no partial
					// reference is built.
					noticeNumbers[index] = ConverterRegistry.get().convert(
							binding.getValue(), Integer.class);
					index += 1;
				} catch (ConversionException e) {
					throw new ObjectCreationException(e);
				}
			}
			noticeReference = new NoticeReference(organization, noticeNumbers);
		}
		return new SPUserNoticeQualifier(noticeReference, explicitText);
	}

}
