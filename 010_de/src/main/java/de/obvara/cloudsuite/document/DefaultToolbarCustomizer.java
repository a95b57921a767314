/*
 * Adds three toolbar buttons to a document viewer after a separator: read-only properties, the
 * platform viewer and a download to a file. Each action takes the document from the viewer context
 * of its event and passes it to a protected method. Failures in viewing or saving go through
 * handleException, which logs and then shows a dialog.
 */
package de.obvara.cloudsuite.document;

import de.obvara.app.properties.common.IPropertiesEditor;
import de.obvara.app.properties.common.PropertiesTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swing.common.SwingTools;
import de.obvara.tools.file.TempTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.viewer.platform.PlatformViewerFactory;
import de.obvara.viewer.ui.swing.CommonToolbarFactory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
 * Toolbar factory adding properties, platform viewer and download actions.
 * 
 */
public class DefaultToolbarCustomizer extends
		CommonToolbarFactory<IViewer<IDocument<Object>, Object, Object>> {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The actions are built per instance, and their labels and icons are resolved once, when the
	 * customizer is created.
	 */
	private AbstractAction propertiesAction = new AbstractAction(
			Msg.getString("DefaultToolbarCustomizer.ShowProperties.label"),
			SwingTools.getIcon("icons/document_preferences", DefaultToolbarCustomizer.class, null)) {

		@Override
		public void actionPerformed(ActionEvent e) {
			IDocument document = getContext(e).getDocument();
			showProperties(document);
		}

	};

	private AbstractAction platformViewerAction = new AbstractAction(
			Msg.getString("DefaultToolbarCustomizer.OpenPlatformViewer.label"),
			SwingTools.getIcon("icons/viewLocal", DefaultToolbarCustomizer.class, null)) {

		@Override
		public void actionPerformed(ActionEvent e) {
			IDocument document = getContext(e).getDocument();
			openPlatformViewer(document);
		}

	};

	private AbstractAction saveAction = new AbstractAction(
			Msg.getString("DefaultToolbarCustomizer.DownloadDocument.label"),
			SwingTools.getIcon("icons/download", DefaultToolbarCustomizer.class, null)) {

		@Override
		public void actionPerformed(ActionEvent e) {
			IDocument document = getContext(e).getDocument();
			saveDocument(document);
		}

	};

	@Override
	protected void customizeToolbar(JToolBar toolBar, IViewer viewer) {
		addSeparator(toolBar);
		addButton(toolBar, propertiesAction, viewer);
		addButton(toolBar, platformViewerAction, viewer);
		addButton(toolBar, saveAction, viewer);
	}

	protected void handleException(String message, Exception e) {
		// The exception is logged at WARN and the message is then shown in an information dialog
		// with no parent component; the exception text itself is not shown.
		Log.log(Level.WARN, message, new Object[] { e });
		JOptionPane.showMessageDialog(null, message,
				Msg.getString("DefaultToolbarCustomizer.Error"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	protected void openPlatformViewer(IDocument document) {
		// The document is passed to the platform viewer functor under the argument name
		// "document".
		IArgs args = Args.create();
		args.put("document", document);
		try {
			FunctorTools.perform(PlatformViewerFactory.ID, args);
		} catch (FunctorException e1) {
			handleException(
					Msg.getString("DefaultToolbarCustomizer.ViewError"), e1);
		}
	}

	protected void saveDocument(IDocument document) {
		// Proposes a file in the temp directory named after the locator's typed name; cancelling
		// or closing the chooser returns without copying.
		File tempDir = TempTools.getTempDir();
		File defaultFile = new File(tempDir, document.getLocator()
				.getTypedName());
		JFileChooser dlg = new JFileChooser(defaultFile);
		dlg.setSelectedFile(defaultFile);
		if (dlg.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = dlg.getSelectedFile();
		try {
			// Copies from the document's locator to a FileLocator for the chosen file; an
			// IOException is reported instead of thrown.
			LocatorTools.copy(document.getLocator(), new FileLocator(file));
		} catch (IOException e) {
			handleException(
					Msg.getString("DefaultToolbarCustomizer.SaveError"), e);
		}
	}

	protected void showProperties(IDocument document) {
		// The editor is set read-only before it is entered.
		IPropertiesEditor editor = PropertiesTools.createActivity(null,
				document,
				Msg.getString("DefaultToolbarCustomizer.Properties.label"),
				true);
		editor.setReadOnly(true);
		editor.enter();
	}

}
