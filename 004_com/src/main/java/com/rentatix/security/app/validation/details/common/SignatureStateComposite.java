/*
 * Row with a state icon and wrapping read-only text showing the node's display message. If the
 * node is null, the row shows a default bundle message and no image. setBackground is overridden
 * so the text keeps following the composite's background after initialize set it once.
 * registerPopupMenu attaches the same customizer to the composite, the text and the icon, so the
 * menu opens from any part of the row.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SignatureStateComposite extends Composite {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private IStateNode state;
	private Label stateImage;
	private Text stateText;

	public SignatureStateComposite(Composite parent, IStateNode state) {
		super(parent, SWT.NONE);
		this.state = state;

		this.initialize();
	}

	protected Image getImageForState() {
		// The cast assumes the node is a StateNode; a null state has no image.
		if (this.state == null) {
			return null;
		}
		// The cast needs the node to be a StateNode, since getImage is taken from StateNode rather
		// than IStateNode.
		return ((StateNode) this.state).getImage(EnumIconSize.MEDIUM, this.getDisplay());
	}

	private void initialize() {
		GridLayout gridLayout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(gridLayout, false);

		this.setLayout(gridLayout);

		this.stateImage = new Label(this, SWT.NONE);
		this.stateImage.setImage(this.getImageForState());
		this.stateImage.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false,
				false));

		// A read-only Text, unlike a Label, lets the user select the message. SWT.WRAP breaks long
		// messages within the width the grid gives it.
		this.stateText = new Text(this, SWT.WRAP | SWT.READ_ONLY);

		String message = Msg.getString(
				"SignatureStateComposite.state.defaultValue", //$NON-NLS-1$
				new Object[0]);

		if (this.state != null) {
			message = this.state.getDisplayMessage();
		}

		this.stateText.setText(message);
		// The text starts with the composite's background.
		this.stateText.setBackground(this.getBackground());

		GridData textData = new GridData(SWT.FILL, SWT.NONE, true, false);
		this.stateText.setLayoutData(textData);
	}

	public void registerPopupMenu(IMenuCustomizer pmc) {
		SWTStageTools.createDynamicPopupMenu(this, pmc);
		SWTStageTools.createDynamicPopupMenu(this.stateText, pmc);
		SWTStageTools.createDynamicPopupMenu(this.stateImage, pmc);
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// The color is read back through getBackground() rather than using the argument, so the
		// text gets the composite's effective background.
		this.stateText.setBackground(this.getBackground());
	}
}
