/*
 * Shows a document's signing configuration in two titled sections, one for the signature policy
 * and one for the commitment type. basicCreateComponent builds the empty sections, then update
 * reads the "documentSigner" instance spec from the document's args. It asks AdESSignerTools for
 * the policy reference and the commitment type indication, and fills each section through its own
 * update method. A missing value becomes a message label, and a present one becomes a property
 * viewer listing its OID and, where available, label, description or qualifiers.
 */
package de.obvara.cloudsuite.document.properties;

import de.obvara.app.properties.awt.CommonPropertiesPageAWT;
import de.obvara.cloudsuite.document.CloudSuiteDocument;
import de.obvara.document.model.IDocument;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IImpliedPolicy;
import de.obvara.security.signature.policy.IPolicyId;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.swing.viewer.common.PropertyPresentationViewer;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PropertyPresentationGroup;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Display the details of the signer configuration
 * 
 */
public class SignerArgsPropertiesPage extends
		CommonPropertiesPageAWT<IDocument<?>> {
	private final static IMessageBundle Msg = PACKAGE.Messages;
	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Turns plain text into an HTML fragment that keeps line breaks. Carriage returns are dropped
	 * and each newline becomes <br/>, so "a\r\nb" yields "<html><body>a<br/>b</body></html>". A
	 * null argument throws NullPointerException.
	 */
	static public String toHTMLValue(String string) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>"); //$NON-NLS-1$
		sb.append("<body>"); //$NON-NLS-1$
		sb.append(string.replaceAll("\r", "").replaceAll("\n", "<br/>")); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("</body>"); //$NON-NLS-1$
		sb.append("</html>"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Section for the signature policy. It is created in basicCreateComponent and filled by the
	 * updatePolicyPanel methods, which only add to it.
	 */
	private JPanel policyPanel;

	/**
	 * Section for the commitment type, created and filled the same way as policyPanel.
	 */
	private JPanel commitmentTypePanel;

	protected Component basicCreateComponent() {
		JPanel container = new JPanel();
		container.setLayout(new GridBagLayout());
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		container.add(panel, gridBagConstraints);
		{
			policyPanel = new JPanel();
			policyPanel.setBorder(BorderFactory.createTitledBorder(Msg
					.getString("SignerArgsPropertiesPage.SignaturePolicy.label"))); //$NON-NLS-1$
			policyPanel.setLayout(new GridBagLayout());
			GridBagConstraints gbc_policyPanel = new GridBagConstraints();
			gbc_policyPanel.fill = GridBagConstraints.HORIZONTAL;
			gbc_policyPanel.gridx = 0;
			gbc_policyPanel.weightx = 1.0;
			gbc_policyPanel.anchor = GridBagConstraints.NORTHWEST;
			// gridx 0 with the default relative gridy stacks each section below the previous one
			// in a single column, each stretched to the panel width.
			panel.add(policyPanel, gbc_policyPanel);
		}
		{
			commitmentTypePanel = new JPanel();
			commitmentTypePanel.setBorder(BorderFactory.createTitledBorder(Msg
					.getString("SignerArgsPropertiesPage.CommitmentType.label"))); //$NON-NLS-1$
			commitmentTypePanel.setLayout(new GridBagLayout());
			GridBagConstraints gbc_commitmentTypePanel = new GridBagConstraints();
			gbc_commitmentTypePanel.fill = GridBagConstraints.HORIZONTAL;
			gbc_commitmentTypePanel.gridx = 0;
			gbc_commitmentTypePanel.weightx = 1.0;
			gbc_commitmentTypePanel.anchor = GridBagConstraints.NORTHWEST;
			panel.add(commitmentTypePanel, gbc_commitmentTypePanel);

		}
		// Must run after both sections exist, because the update methods add components to these
		// fields.
		update();
		return container;
	}

	protected void update() {
		try {
			InstanceSpec spec = InstanceSpec.get(
					CloudSuiteDocument.getArgs(getObject()), "documentSigner",
					Object.class, null);
			// Without a signer spec, the lookups still run, on empty args.
			IArgs args = spec == null ? Args.create() : spec.getArgs();
			IPolicyReference policy = AdESSignerTools
					.getSignaturePolicy(args);
			ICommitmentTypeIndication commitmentTypeIndication = AdESSignerTools
					.getCommitmentTypeIndication(args);
			updatePolicyPanel(policy);
			updateCommitmentTypePanel(commitmentTypeIndication);
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	protected void updateCommitmentTypePanel(
			ICommitmentTypeIndication commitmentTypeIndication) {
		// With no indication, a message label stands in for the property view.
		if (commitmentTypeIndication == null) {
			JLabel label = new JLabel(
					Msg.getString("SignerArgsPropertiesPage.MessageNoCommitmentType")); //$NON-NLS-1$
			commitmentTypePanel.add(label);
			return;
		}
		PropertyPresentationGroup investigator = new PropertyPresentationGroup(
				commitmentTypeIndication, ""); //$NON-NLS-1$
		investigator.addProperty(
				Msg.getString("SignerArgsPropertiesPage.OID"), commitmentTypeIndication.getOID()); //$NON-NLS-1$
		// Name and description are added only for indications that support presentation. The
		// description goes through toHTMLValue so its line breaks show.
		if (commitmentTypeIndication instanceof IPresentationSupport) {
			investigator.addProperty(
					Msg.getString("SignerArgsPropertiesPage.Name"), ((IPresentationSupport) commitmentTypeIndication).getLabel()); //$NON-NLS-1$
			investigator.addProperty(
					Msg.getString("SignerArgsPropertiesPage.Description"), toHTMLValue(((IPresentationSupport) commitmentTypeIndication).getDescription())); //$NON-NLS-1$
		}
		{
			PropertyPresentationViewer investigatorView = new PropertyPresentationViewer(
					1);
			investigatorView.setValue(investigator);
			GridBagConstraints gbc_view = new GridBagConstraints();
			// BOTH fill with full weights lets the viewer take all the space in the section.
			gbc_view.fill = GridBagConstraints.BOTH;
			gbc_view.weightx = 1.0;
			gbc_view.weighty = 1.0;
			gbc_view.anchor = GridBagConstraints.NORTHWEST;
			commitmentTypePanel.add(investigatorView.getControl(), gbc_view);
		}
	}

	protected void updatePolicyPanel(IPolicyReference policyReference) {
		// Three cases: no reference, an implied policy, or anything else, which is cast to
		// IPolicyId.
		if (policyReference == null) {
			updatePolicyPanelNone();
		} else if ((Object) policyReference instanceof IImpliedPolicy) {
			updatePolicyPanelImplied();
		} else {
			updatePolicyPanelPolicy((IPolicyId) policyReference);
		}
	}

	protected void updatePolicyPanelImplied() {
		JLabel label = new JLabel(Msg.getString("SignerArgsPropertiesPage.MessageImpliedPolicy")); //$NON-NLS-1$
		policyPanel.add(label);
	}

	protected void updatePolicyPanelNone() {
		JLabel label = new JLabel(Msg.getString("SignerArgsPropertiesPage.MessageNoPolicy")); //$NON-NLS-1$
		policyPanel.add(label);
	}

	protected void updatePolicyPanelPolicy(IPolicyId policyReference) {
		PropertyPresentationGroup investigator = new PropertyPresentationGroup(
				policyReference, ""); //$NON-NLS-1$
		investigator.addProperty(
				Msg.getString("SignerArgsPropertiesPage.OID"), policyReference.getOID()); //$NON-NLS-1$
		// Each qualifier adds one row, in list order. The row is labelled by the qualifier's
		// presentation label when it has one, otherwise by its OID, and its string value is
		// converted to HTML.
		for (IQualifier qualifier : (List<IQualifier>) (List) policyReference.getQualifiers()) {
			String label = null;
			if (qualifier instanceof IPresentationSupport) {
				label = ((IPresentationSupport) qualifier).getLabel();
			} else {
				label = qualifier.getOID();
			}
			investigator.addProperty(label, toHTMLValue(qualifier.getStringValue()));
		}
		// view
		PropertyPresentationViewer investigatorView = new PropertyPresentationViewer(
				1);
		investigatorView.setValue(investigator);
		GridBagConstraints gbc_view = new GridBagConstraints();
		gbc_view.fill = GridBagConstraints.BOTH;
		gbc_view.weightx = 1.0;
		gbc_view.weighty = 1.0;
		gbc_view.anchor = GridBagConstraints.NORTHWEST;
		policyPanel.add(investigatorView.getControl(), gbc_view);

	}

}
