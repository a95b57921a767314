/*
 * Shows a document's properties in a read-only editor when the activity is entered, then completes
 * at once with ok().
 */
package de.obvara.cloudsuite.control.workflow;

import de.obvara.app.properties.common.IPropertiesEditor;
import de.obvara.app.properties.common.PropertiesTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.message.IMessageBundle;

import java.awt.Component;

/**
 * Display the document properties read-only in a properties editor.
 * 
 */
public class PropertiesViewerActivity extends
		CommonActivity<Void, CommonActivity<?, ?>> {

	/**
	 * Cached reference to the package bundle that getDefaultMessageBundle returns.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final IDocument<?> document;

	Component parentWindow;

	public PropertiesViewerActivity(IDocument<?> document) {
		super();
		this.document = document;
	}

	public PropertiesViewerActivity(IDocument<?> document,
			CommonActivity<?, ?> parent) {
		super((IActivity) parent);
		this.document = document;
	}

	@Override
	protected void basicEnterBefore() throws Exception {
		super.basicEnterBefore();

		// The editor gets a null first argument and the fixed title "Properties". ok() follows
		// enter() directly, so this activity finishes right after the editor has been entered,
		// whatever the editor does afterwards.
		IPropertiesEditor editor = PropertiesTools.createActivity(null,
				getDocument(), "Properties", true);
		editor.setReadOnly(true);
		editor.enter();
		ok();
	}

	protected IMessageBundle getDefaultMessageBundle() {
		return Msg;
	}

	private IDocument<?> getDocument() {
		return document;
	}

	Component getParentWindow() {
		return parentWindow;
	}

	void setParentWindow(Component parentWindow) {
		this.parentWindow = parentWindow;
	}

}
