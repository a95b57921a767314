/*
 * Properties page for a linked node whose target is a file or folder, showing its path, label and
 * description. Values are copied from the node into a presentation wrapper in setSettingsContext,
 * so that must run before createControl, because update reads the wrapper. The path can be changed
 * with a chooser button only when the node's parent has no target, and the label and description
 * fields are shown disabled. On commit only the wrapper's target is written back to the node.
 */
package com.rentatix.instrument.favorites;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.ui.UITools;

import de.obvara.tools.linkednode.ILinkedFolder;
import de.obvara.tools.linkednode.ILinkedNode;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.common.PresentationWrapper;
import de.obvara.tools.swt.SWTTools;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FavoritesEditorNodeProperties extends CommonPropertiesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String NAME = "com.rentatix.instrument.favorites.FavoritesEditorNodeProperties";
	private Composite composite;
	private PresentationWrapper wrapper;
	private Text descriptionText;
	private Text labelText;
	private Label pathText;

	public FavoritesEditorNodeProperties() {
		super(Msg.getString("FavoritesEditorNodeProperties.Title"));
	}

	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		// Three columns: an empty icon cell, the path, and then either the chooser button or the
		// path stretched over the button's column.
		GridLayout gl = new GridLayout(3, false);
		SWTTools.configureLayout(gl, false);
		composite.setLayout(gl);

		// icon placeholder
		Label icon = new Label(composite, SWT.NONE);
		icon.setText("");

		// path label
		{
			pathText = new Label(composite, SWT.LEFT
					| SWT.SHADOW_IN);
			GridData pathGd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// A node whose parent has a target gets no button, so its path cannot be changed on
			// this page; the path then spans two columns to fill the row.
			if ((myObject().getParent() != null) && (myObject().getParent().getTarget() != null)) {
				pathGd.horizontalSpan = 2;
			} else {
				// path edit button
				Button pathButton = new Button(composite, SWT.NONE);
				pathButton.setText("...");
				pathButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						String target = queryNewTarget();
						if (target != null) {
							// Only the wrapper is changed here; the node takes the new path on
							// commit.
							wrapper.setObject(new File(target));
							// update refreshes all three fields from the wrapper, not only the
							// path.
							update();
						}
					}
				});
			}
			pathText.setLayoutData(pathGd);
		}
		// label label
		{
			Label labelLabel = new Label(composite, SWT.NONE);
			labelLabel.setText(Msg.getString("FavoritesEditorNodeProperties.LabelLabel"));
			labelText = new Text(composite, SWT.BORDER | SWT.SINGLE
					| SWT.LEFT);
			labelText.setEnabled(false);
			GridData labelGd = new GridData(SWT.FILL, SWT.NONE, true, false);
			labelGd.horizontalSpan = 2;
			labelText.setLayoutData(labelGd);
		}
		// description label
		{
			Label descriptionLabel = new Label(composite, SWT.NONE);
			{
				GridData gd = new GridData(SWT.NONE, SWT.BEGINNING, false, false);
				descriptionLabel.setLayoutData(gd);
			}
			descriptionLabel.setText(Msg.getString("FavoritesEditorNodeProperties.DescriptionLabel"));
			{
				descriptionText = new Text(composite, SWT.BORDER | SWT.MULTI
						| SWT.LEFT | SWT.H_SCROLL | SWT.V_SCROLL);
				descriptionText.setEnabled(false);
				GridData descriptionGd = new GridData(SWT.FILL, SWT.FILL, true, true);
				descriptionGd.horizontalSpan = 2;
				descriptionText.setLayoutData(descriptionGd);
			}
		}
		update();
	}

	protected ILinkedNode myObject() {
		return (ILinkedNode) getObject();
	}

	@Override
	protected boolean pageCommit() {
		// Only the target is copied back; the wrapper's label and description are never written to
		// the node.
		myObject().setTarget(wrapper.getObject());
		return super.pageCommit();
	}

	protected String queryNewTarget() {
		String originalTarget = "";
		// With no current target, the chooser starts from an empty path.
		if (wrapper.getObject() != null) {
			originalTarget = ((File) wrapper.getObject()).getAbsolutePath();
		}
		String target = null;
		// Folders get a directory chooser and every other node a file chooser; the button handler
		// ignores a null result.
		if (myObject() instanceof ILinkedFolder) {
			target = UITools.queryDirectory("Verzeichnis ausw\0E4hlen", null, originalTarget);
		} else {
			target = UITools.queryFilenameLoad("Datei auswählen", null, null, originalTarget);
		}
		return target;
	}

	@Override
	public void setSettingsContext(ISettingsContext context) {
		super.setSettingsContext(context);
		// The wrapper holds the page's working copy of the node's target, label and description,
		// and it is rebuilt each time a settings context is set.
		wrapper = PresentationWrapper.create(myObject().getTarget());
		wrapper.setLabel(myObject().getLabel());
		wrapper.setDescription(myObject().getDescription());
	}

	public boolean supports(Object object) {
		// Accepts only nodes whose target type is exactly File, which is what the File casts in
		// update and queryNewTarget depend on.
		return (object instanceof ILinkedNode)
				&& (((ILinkedNode) object).getTargetType() == File.class);
	}

	protected void update() {
		// A null target shows an empty path instead of failing.
		if (wrapper.getObject() != null) {
			String path = ((File) wrapper.getObject()).getAbsolutePath();
			pathText.setText(path);
		} else {
			pathText.setText("");
		}
		String label = wrapper.getLabel();
		labelText.setText(label);
		String description = wrapper.getDescription();
		descriptionText.setText(description);
	}
}
