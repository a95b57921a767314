/*
 * Shows a PDF document's security properties, using the inherited property presentation only for
 * encrypted documents. For other documents it shows a single message label instead. collectData
 * supplies the group from PDDocumentSecurityProperties.
 */
package com.rentatix.document.pdf.properties.awt;

import com.rentatix.document.pdf.properties.PDDocumentSecurityProperties;

import de.obvara.app.properties.awt.PropertyPresentationPropertiesPage;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PDDocumentSecurityPropertiesPage
		extends
		PropertyPresentationPropertiesPage<IDocument<PDDocument>> {

	static final private IMessageBundle Msg = PACKAGE.Messages;

	public PDDocumentSecurityPropertiesPage() {
		super();
		setViewerStyle(1);
	}

	@Override
	protected PropertyPresentationGroup collectData() {
		return PDDocumentSecurityProperties.getProperties(getPDDoc());
	}

	@Override
	protected void createComponents(Container parent) {
		// Encryption is checked on every call, so the choice follows the document's state when the
		// components are built.
		if (getPDDoc().isEncrypted()) {
			super.createComponents(parent);
		} else {
			JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			//
			GridBagConstraints c = new GridBagConstraints();
			c.fill = java.awt.GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.anchor = java.awt.GridBagConstraints.NORTHWEST;
			c.insets.bottom = 5;
			c.insets.top = 5;
			c.insets.left = 5;
			c.insets.right = 5;
			parent.add(panel, c);
			//
			panel.add(new JLabel(Msg
					.getString("PDDocumentSecurityPropertiesPage.NoEncryption"))); //$NON-NLS-1$
		}
	}

	protected PDDocument getPDDoc() {
		return getObject().getImpl();
	}

}
