/*
 * Builds a TextViewer's toolbar from a toggle button and a combo box of charset names. The toggle
 * starts selected and sets whether StringEncodingTools.charsets returns its restricted list. The
 * button reaches its combo box through the "selector" client property, and updateEncodings refills
 * the box while keeping the current choice. Picking an entry strips square brackets and passes the
 * name to TextViewer.setEncoding, which decodes the text again.
 */
package de.obvara.viewer.text;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringEncodingTools;
import de.obvara.viewer.ui.swing.CommonToolbarFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Factory for creating the toolbar of a {@link TextViewer}.
 */
public class TextViewerToolbarFactory extends CommonToolbarFactory<TextViewer> {
	protected static final String PROP_SELECTOR = "selector";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Action trustedEncodingAction = new AbstractAction(
			Msg.getString("TextViewerToolbarFactory.TrustedOnly.label"),
			getIcon("icons/trusted")) {
		@Override
		public void actionPerformed(ActionEvent e) {
			JToggleButton button = (JToggleButton) e.getSource();
			JComboBox selector = (JComboBox) button.getClientProperty(PROP_SELECTOR);
			updateEncodings(selector, button.isSelected());
		}
	};

	private final ActionListener listenEncoding = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			JComboBox behaviorBox = (JComboBox) e.getSource();
			// Square brackets are removed wherever they appear, so an entry "[UTF-8]" becomes the
			// charset name "UTF-8".
			String name = ((String) behaviorBox.getSelectedItem()).replaceAll(
					"[\\[\\]]", "");
			TextViewer viewer = getContext(e);
			viewer.setEncoding(name);
		}
	};

	@Override
	protected void customizeToolbar(JToolBar toolbar, TextViewer context) {
		JToggleButton trustedFilter = addToggleButton(toolbar,
				trustedEncodingAction, context);
		trustedFilter.setSelected(true);

		JComboBox encodingBox = new JComboBox();
		encodingBox.putClientProperty("context", context);
		// The listener is attached before the box is filled, so selecting the viewer's encoding
		// below already goes through listenEncoding and setEncoding.
		encodingBox.addActionListener(listenEncoding);
		toolbar.add(encodingBox);

		trustedFilter.putClientProperty(PROP_SELECTOR, encodingBox);
		updateEncodings(encodingBox, trustedFilter.isSelected());
		encodingBox.setSelectedItem(context.getEncoding());
	}

	protected void updateEncodings(JComboBox<String> selector, boolean trustedOnly) {
		Object current = selector.getSelectedItem();
		String[] encodings = StringEncodingTools.charsets(trustedOnly);
		selector.setModel(new DefaultComboBoxModel<>(encodings));
		// On the first fill nothing is selected yet, so the new model keeps its own default, the
		// first entry if there is one.
		if (current != null) {
			selector.setSelectedItem(current);
		}
	}

}
