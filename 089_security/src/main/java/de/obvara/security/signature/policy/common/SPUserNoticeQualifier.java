/*
 * A qualifier carrying an optional notice reference and optional explicit text, both fixed at
 * construction. getStringValue renders each present part as a line of text, using message bundle
 * entries to format the organization and the notice numbers.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.INoticeReference;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

public class SPUserNoticeQualifier extends CommonQualifier implements
		ISPUserNoticeQualifier {

	private INoticeReference noticeReference;

	private String explicitText;

	public SPUserNoticeQualifier(INoticeReference noticeReference,
			String explicitText) {
		super();
		this.noticeReference = noticeReference;
		this.explicitText = explicitText;
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getOID() {
		return OID;
	}

	@Override
	public INoticeReference getNoticeReference() {
		return noticeReference;
	}

	@Override
	public String getExplicitText() {
		return explicitText;
	}

	@Override
	public String getStringValue() {
		StringBuilder sb = new StringBuilder();
		// Each part is appended only when it is non-null, each followed by a line separator. When
		// both are null the result is an empty string, not null.
		if (getNoticeReference() != null) {
			String organization = getNoticeReference().getOrganization();
			String notices = toString(getNoticeReference().getNoticeNumbers());
			String key = "SPUserNoticeQualifier.NoticeReference"; //$NON-NLS-1$
			// More than one number selects the plural message key, so zero or one number uses the
			// singular key.
			if (getNoticeReference().getNoticeNumbers().length > 1) {
				key = "SPUserNoticeQualifier.NoticeReferenceN"; //$NON-NLS-1$
			}
			sb.append(Msg.getString(key, organization, notices)).append(
					StringTools.LS);
		}
		if (getExplicitText() != null) {
			sb.append(getExplicitText()).append(StringTools.LS);
		}
		return sb.toString();
	}

	/**
	 * Joins the values with a comma and a space: {3, 7} gives "3, 7", {3} gives "3", and an empty
	 * array gives "".
	 */
	protected String toString(int[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			sb.append(values[i]);
			if (i < values.length - 1) {
				sb.append(", ");//$NON-NLS-1$
			}
		}
		return sb.toString();
	}

	@Override
	public String getLabel() {
		return Msg.getString("SPUserNoticeQualifier.Label"); //$NON-NLS-1$
	}

}
