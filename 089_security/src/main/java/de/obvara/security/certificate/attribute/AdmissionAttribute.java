/*
 * Renders the single admission value as indented, labelled text. getStringValue decodes value 0
 * into an AdmissionSyntax, and the write overloads then descend through it: the syntax, each
 * Admissions entry, that entry's naming authority and profession infos, and each profession info's
 * own naming authority. Each level adds three spaces of indent. Every part that reads as null is
 * skipped, so only present fields appear, one per line.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.GeneralName;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.tools.hex.HexTools;

import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;

public class AdmissionAttribute extends AbstractSingleValueAttribute {

	public static final String OID = ISISMTTObjectIdentifiers.id_isismtt_at_admission
			.getId();

	public AdmissionAttribute(Attribute attribute) {
		super(attribute);
	}

	/**
	 * Only value 0 is read; any further values of the attribute are ignored.
	 */
	public AdmissionSyntax getAdmissionSyntax() {
		return AdmissionSyntax.FACTORY.create(getAttribute().getAttrValue(0));
	}

	@Override
	public String getLabel() {
		return Msg.getString("AdmissionAttribute.Label", new Object[0]); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		StringBuilder sb = new StringBuilder();
		write(getAdmissionSyntax(), sb);
		return sb.toString();
	}

	/**
	 * Writes one Admissions entry at the given indent; a nested naming authority and the
	 * profession infos go three spaces deeper.
	 */
	protected void write(Admissions admissions, StringBuilder sb, String indent) {
		GeneralName auth = admissions.getAdmissionAuthority();
		if (auth != null) {
			sb.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelAdmissionAuthority", new Object[0])) //$NON-NLS-1$
					.append(": ").append(CertificateTools.toString(auth)) //$NON-NLS-1$
					.append("\n");
		}
		NamingAuthority nameAuth = admissions.getNamingAuthority();
		if (nameAuth != null) {
			sb.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelNamingAuthority", new Object[0])) //$NON-NLS-1$
					.append(": ").append("\n"); //$NON-NLS-1$
			// The heading line ends here and the authority's own fields follow one level deeper,
			// so with indent "   " they start at six spaces.
			write(nameAuth, sb, indent + "   "); //$NON-NLS-1$
		}
		ProfessionInfo[] profInfos = admissions.getProfessionInfos();
		if (profInfos != null) {
			// Each profession info gets its own heading line, so three infos yield three headings,
			// each followed by its fields.
			for (int i = 0; i < profInfos.length; i++) {
				ProfessionInfo profInfo = profInfos[i];
				sb.append(indent)
						.append(Msg.getString("AdmissionAttribute.LabelProfessionInfo", new Object[0])) //$NON-NLS-1$
						.append(": ").append("\n"); //$NON-NLS-1$
				write(profInfo, sb, indent + "   "); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Top level: the admission authority has no indent, and each Admissions entry starts at three
	 * spaces.
	 */
	protected void write(AdmissionSyntax admissionSyntax, StringBuilder sb) {
		GeneralName auth = admissionSyntax.getAdmissionAuthority();
		if (auth != null) {
			sb.append(Msg.getString("AdmissionAttribute.LabelAdmissionAuthority", new Object[0])) //$NON-NLS-1$
					.append(": ").append(CertificateTools.toString(auth)) //$NON-NLS-1$
					.append("\n"); //$NON-NLS-1$
		}
		// Null or empty: no admissions lines are written.
		Admissions[] content = admissionSyntax.getContentsOfAdmissions();
		if (content != null) {
			for (int i = 0; i < content.length; i++) {
				Admissions admissions = content[i];
				sb.append(Msg.getString("AdmissionAttribute.LabelAdmissions", new Object[0])) //$NON-NLS-1$
						.append(": ").append("\n"); //$NON-NLS-1$
				write(admissions, sb, "   "); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Writes whichever of id, URL and text are present, each on its own line at the given indent.
	 */
	protected void write(NamingAuthority namingAuthority, StringBuilder sb,
			String indent) {
		String id = namingAuthority.getNamingAuthorityId();
		if (id != null) {
			sb.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelID", new Object[0])) //$NON-NLS-1$
					.append(": ").append(id).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String url = namingAuthority.getNamingAuthorityUrl();
		if (url != null) {
			sb.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelURL", new Object[0])) //$NON-NLS-1$
					.append(": ").append(url).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String text = namingAuthority.getNamingAuthorityText();
		if (text != null) {
			sb.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelText", new Object[0])) //$NON-NLS-1$
					.append(": ").append(text).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Writes the profession info's naming authority, profession list, registration number and
	 * additional info, skipping any part that is null.
	 */
	protected void write(ProfessionInfo professionInfo, StringBuilder sb,
			String indent) {
		NamingAuthority nameAuth = professionInfo.getNamingAuthority();
		if (nameAuth != null) {
			sb.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelNamingAuthority", new Object[0])) //$NON-NLS-1$
					.append(": ").append("\n"); //$NON-NLS-1$
			write(nameAuth, sb, indent + "   "); //$NON-NLS-1$
		}
		String[] profItems = professionInfo.getAllProfessionItems();
		// An empty list is treated like a missing one, so no dangling label is written.
		if (profItems != null && profItems.length > 0) {
			sb.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelProfessions", new Object[0])) //$NON-NLS-1$
					.append(": "); //$NON-NLS-1$
			for (int i = 0; i < profItems.length; i++) {
				String profItem = profItems[i];
				sb.append(profItem);
				// The comma has no space after it: items a, b, c give "a,b,c".
				if (i < profItems.length - 1) {
					sb.append(","); //$NON-NLS-1$
				}
			}
			sb.append("\n"); //$NON-NLS-1$
		}
		String regNum = professionInfo.getRegistrationNumber();
		if (regNum != null) {
			sb.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelRegistrationNumber", new Object[0])) //$NON-NLS-1$
					.append(": ").append(regNum).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Additional info is raw bytes and is shown as hex, since it has no text form here.
		byte[] addInfos = professionInfo.getAdditionalProfessionInfo();
		if (addInfos != null) {
			sb.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelAdditionalInfo", new Object[0])) //$NON-NLS-1$
					.append(": ").append(HexTools.bytesToHexString(addInfos)) //$NON-NLS-1$
					.append("\n"); //$NON-NLS-1$
		}
	}

}
