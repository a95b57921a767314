/*
 * Builds a Swing panel that presents an IActivity model as up to three rows stacked top to bottom:
 * an optional header, a center that subclasses must supply, and an optional footer with OK and
 * Cancel buttons. Subclasses turn the header and footer on by overriding hasHeader and hasFooter,
 * which both return false here. OK finishes a promise activity with getDefaultResult and Cancel
 * cancels the activity. updateView enables those buttons from the activity's done and cancelled
 * state. The header label is where showMessage, showError and showIcon write, and they do nothing
 * when no header was built.
 */
package de.obvara.cloudsuite.ui.common;

import de.obvara.cloudsuite.ui.component.DeviceArtifactPresentation;
import de.obvara.cloudsuite.ui.component.DeviceTreeNodeFormat;
import de.obvara.cloudsuite.ui.component.IDeviceArtifactPresentation;
import de.obvara.swing.common.SwingTools;
import de.obvara.swing.control.BusyIndicator;
import de.obvara.swing.control.GlowButton;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.IPromise;
import de.obvara.tools.event.Event;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.ui.IUIComponent;
import de.obvara.tools.ui.UIComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * UI component supporting the composition of a "dialog panel"
 * 
 * @param <M>
 *            the model type
 */
public abstract class ActivityPanel<M extends IActivity> extends
		UIComponent<M, Container, Container> {

	/**
	 * Configuration keys: the four colors are read by createDeviceArtifactPresentation, and the
	 * splash URL and reduced flag are read by configure.
	 */
	public static final String ARG_COLOR_SUCCESS = "colorSuccess";
	public static final String ARG_COLOR_NO_DEVICE = "colorNoDevice";
	public static final String ARG_COLOR_NO_PRINCIPAL = "colorNoPrincipal";
	public static final String ARG_COLOR_ERROR = "colorError";
	public static final String ARG_SPLASH_URL = "splashUrl";
	public static final String ARG_REDUCED = "reduced";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private boolean reduced;
	private String splashUrl;
	/**
	 * The OK and Cancel buttons are assigned only by createFooterButtons, so they stay null unless
	 * a footer is built; updateView and basicAssociateComponent check for that.
	 */
	private JButton bCancel;
	private JButton bOk;
	private JComponent panelCenter;
	private JComponent panelFooter;
	/**
	 * Created by createHeader; while it is null, the show methods return without doing anything.
	 */
	private JLabel cHeader;
	private JComponent panelHeader;

	/**
	 * Create the panel.
	 * 
	 * @param parent
	 *            The parent component.
	 */
	public ActivityPanel(IUIComponent<M, Container, Container> parent) {
		super(parent);
		this.reduced = false;
	}

	@Override
	protected void basicAssociateComponent() {
		super.basicAssociateComponent();
		// The panel must be added to the container before the root pane lookup below, because
		// getRootPane walks up the button's ancestors and finds none until the panel is attached.
		getContainer().add(getComponent());

		if (bOk != null) {
			// null if the button is not yet part of a root pane
			JRootPane rootPane = SwingUtilities.getRootPane(bOk);
			if (rootPane != null) {
				// Making OK the default button lets Enter trigger onOkPressed.
				rootPane.setDefaultButton(bOk);
			}
		}
	}

	@Override
	protected Container basicCreateComponent(Container parentContainer) {
		JPanel panel = new JPanel();
		panel.setBackground(parentContainer.getBackground());
		// Every row sets gridx 0 and leaves gridy at its RELATIVE default, so header, center and
		// footer stack in the order they are added.
		panel.setLayout(new GridBagLayout());

		// add header
		if (hasHeader()) {
			// An override may return null, in which case no header row is added.
			panelHeader = createHeader(panel);
			if (panelHeader != null) {
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1;
				gbc.weighty = 0.0;
				gbc.gridx = 0;
				panel.add(panelHeader, gbc);
			}
		}

		panelCenter = createCenter(panel);
		if (panelCenter != null) {
			// add center panel
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			// Only the center row gets a vertical weight, so it takes all extra height while the
			// header and footer keep their preferred size.
			gbc.weighty = 1.0;
			gbc.gridx = 0;
			panel.add(panelCenter, gbc);
		}

		if (hasFooter()) {
			panelFooter = createFooter(panel);
			if (panelFooter != null) {
				// add OK/Cancel button panel
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1;
				gbc.weighty = 0.0;
				gbc.gridx = 0;
				panel.add(panelFooter, gbc);
			}
		}
		return panel;
	}

	@Override
	protected void basicDispose() {
		// The component is null if it was never created, so there is nothing to remove.
		if (getComponent() != null) {
			getContainer().remove(getComponent());
		}
		super.basicDispose();
	}

	protected void basicPerformInteraction() {
	}

	@Override
	public void configure(IElement configuration)
			throws ConfigurationException {
		super.configure(configuration);
		// Keys that are absent keep the current value; for example, a configuration without
		// "reduced" leaves the false set by the constructor.
		setReduced(ElementTools.getBoolean(configuration, ARG_REDUCED,
				isReduced()));
		splashUrl = ElementTools.getString(configuration, ARG_SPLASH_URL,
				getSplashUrl());
	}

	protected abstract JComponent createCenter(Container parentContainer);

	/**
	 * Each color falls back to a default; for example, a missing colorError gives red.
	 * colorNoPrincipal feeds the "no card" color and colorNoDevice feeds the "no terminal" color.
	 */
	protected IDeviceArtifactPresentation createDeviceArtifactPresentation() {
		IDeviceArtifactPresentation presentation = new DeviceArtifactPresentation();
		presentation.setColorError(ElementTools.getColor(getConfiguration(),
				ARG_COLOR_ERROR, Color.red));
		presentation.setColorNoCard(ElementTools.getColor(getConfiguration(),
				ARG_COLOR_NO_PRINCIPAL, Color.orange));
		presentation.setColorNoTerminal(ElementTools.getColor(
				getConfiguration(), ARG_COLOR_NO_DEVICE, Color.yellow));
		presentation.setColorSuccess(ElementTools.getColor(getConfiguration(),
				ARG_COLOR_SUCCESS, Color.green));
		presentation.setMessageFormat(new DeviceTreeNodeFormat());
		return presentation;
	}

	/**
	 * The footer has a separator with a 10-pixel top inset above a horizontal box that holds the
	 * buttons.
	 */
	protected JComponent createFooter(Container parentContainer) {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder());
		panel.setBackground(parentContainer.getBackground());
		panel.setLayout(new GridBagLayout());

		// add line

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.insets = new Insets(10, 0, 0, 0);
		panel.add(new JSeparator(), gbc);

		// add OK/Cancel button panel

		Box box = new Box(BoxLayout.X_AXIS);
		box.setBorder(BorderFactory.createEmptyBorder());
		box.setBackground(parentContainer.getBackground());
		box.setAlignmentX(Component.LEFT_ALIGNMENT);

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.insets = new Insets(0, 0, 0, 0);
		panel.add(box, gbc);

		// The glue is added before any button, so it pushes every button to the right edge.
		box.add(Box.createHorizontalGlue());
		createFooterButtons(box);

		return panel;
	}

	/**
	 * Buttons are added in this order: extended buttons, OK, a 10-pixel strut, then Cancel. Extra
	 * buttons therefore appear to the left of OK.
	 */
	protected void createFooterButtons(Container namespace) {
		createFooterButtonsExtended(namespace);

		bOk = createToolbarButton(
				Msg.getString("DeviceUIFragment.OkButton"), "icons/ok");
		bOk.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				onOkPressed();
			}
		});
		namespace.add(bOk);

		namespace.add(Box.createHorizontalStrut(10));
		bCancel = createToolbarButton(
				Msg.getString("DeviceUIFragment.CancelButton"), "icons/cancel");
		bCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				onCancelPressed();
			}
		});
		namespace.add(bCancel);
	}

	protected void createFooterButtonsExtended(Container namespace) {
	}

	/**
	 * The header row holds the message label on the left, glue, and a help button on the right.
	 * Below it is a separator with a 10-pixel bottom inset that spaces it from the center.
	 */
	protected JComponent createHeader(Container parentContainer) {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder());
		panel.setBackground(parentContainer.getBackground());
		panel.setLayout(new GridBagLayout());

		Box toolbarArea = new Box(BoxLayout.X_AXIS);
		toolbarArea.setBorder(BorderFactory.createEmptyBorder());
		toolbarArea.setBackground(parentContainer.getBackground());
		toolbarArea.setAlignmentX(Component.LEFT_ALIGNMENT);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.insets = new Insets(0, 0, 0, 0);
		panel.add(toolbarArea, gbc);

		cHeader = new JLabel();
		cHeader.setAlignmentX(Component.RIGHT_ALIGNMENT);
		cHeader.setHorizontalTextPosition(SwingConstants.RIGHT);
		cHeader.setVerticalTextPosition(SwingConstants.CENTER);
		toolbarArea.add(cHeader);

		toolbarArea.add(Box.createHorizontalGlue());

		JButton bHelp = createToolbarButton(
				Msg.getString("DeviceUIFragment.HelpButton"), "icons/help");
		bHelp.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				onHelpPressed();
			}
		});
		// The help button is created disabled and is not kept in a field, so onHelpPressed is not
		// reached through this button as built here.
		bHelp.setEnabled(false);
		toolbarArea.add(bHelp);

		// add line

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.insets = new Insets(0, 0, 10, 0);
		panel.add(new JSeparator(), gbc);

		return panel;
	}

	/**
	 * The button has no text; the tooltip is its only label. Its background comes from
	 * getContainer(), so the container must already be set when this is called.
	 */
	protected JButton createToolbarButton(String tooltip, String iconName) {
		JButton button = new GlowButton();
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		button.setFont(new Font("SansSerif", Font.PLAIN, 10));
		button.setBackground(getContainer().getBackground());
		button.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The runtime subclass is passed as the class argument for the icon lookup.
		button.setIcon(SwingTools.getIcon(iconName, getClass(), null));
		button.setAlignmentX(Component.RIGHT_ALIGNMENT);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setOpaque(false);
		button.setToolTipText(tooltip);
		return button;
	}

	protected JLabel getcHeader() {
		return cHeader;
	}

	/**
	 * This is the result passed to finish when OK is pressed; subclasses override it to supply a
	 * real value.
	 */
	protected Object getDefaultResult() {
		return null;
	}

	protected final JComponent getPanelCenter() {
		return panelCenter;
	}

	protected final JComponent getPanelFooter() {
		return panelFooter;
	}

	protected final JComponent getPanelHeader() {
		return panelHeader;
	}

	public final String getSplashUrl() {
		return splashUrl;
	}

	protected boolean hasFooter() {
		return false;
	}

	protected boolean hasHeader() {
		return false;
	}

	/**
	 * Cancel stays enabled until the activity is done, while OK also turns off once the activity
	 * is cancelled. For example, an activity that is cancelled but not yet done has Cancel enabled
	 * and OK disabled.
	 */
	protected boolean isCancelEnabled() {
		IActivity activity = getValue();
		if (activity == null) {
			return false;
		}
		return !activity.isDone();
	}

	protected boolean isOkEnabled() {
		IActivity activity = getValue();
		if (activity == null) {
			return false;
		}
		return !activity.isDone() && !activity.isCancelled();
	}

	public final boolean isReduced() {
		return reduced;
	}

	protected void onCancelPressed() {
		IActivity activity = getValue();
		if (activity == null) {
			return;
		}
		// Does nothing when there is no model.
		activity.cancel(false);
	}

	protected void onHelpPressed() {
	}

	protected void onOkPressed() {
		IActivity activity = getValue();
		if (activity == null) {
			return;
		}
		// Only activities that are also an IPromise are finished; for any other activity, OK has
		// no effect.
		if (activity instanceof IPromise) {
			activity.finish(getDefaultResult());
		}
	}

	public final void setReduced(boolean reduced) {
		this.reduced = reduced;
	}

	public final void setSplashUrl(String splashUrl) {
		this.splashUrl = splashUrl;
	}

	protected void showError(String message, Throwable e) {
		if (getcHeader() == null) {
			return;
		}
		// The HTML paragraph wrapper makes the JLabel wrap long text instead of showing it on one
		// line.
		StringBuilder text = new StringBuilder();
		text.append("<html><p>");
		text.append(message);
		text.append("</p></html>");
		getcHeader().setText(text.toString());
		getcHeader().setForeground(Color.red);
	}

	protected void showIcon(String iconPath) {
		if (getcHeader() == null) {
			return;
		}
		if (StringTools.isEmpty(iconPath)) {
			return;
		}
		if (StringTools.isEmpty(iconPath)) {
			getcHeader().setIcon(null);
		} else {
			// The icon is loaded the same way as the toolbar button icons, using the runtime
			// class.
			ImageIcon imageIcon = SwingTools.getIcon(iconPath, getClass(),
					null);
			getcHeader().setIcon(imageIcon);
		}
	}

	protected void showMessage(String message) {
		if (getcHeader() == null) {
			return;
		}
		getcHeader().setText(message);
		// Resetting the color to black undoes the red left by a previous showError.
		getcHeader().setForeground(Color.black);
	}

	/**
	 * This method is synchronized on the panel. It either overlays a busy message on the component
	 * or removes the overlay.
	 */
	protected synchronized void showProgress(boolean visible, String message) {
		if (visible) {
			BusyIndicator.showMessage(getComponent(), message);
		} else {
			BusyIndicator.dispose(getComponent());
		}
	}

	@Override
	protected void updateView(Event event) {
		super.updateView(event);
		IActivity activity = getValue();
		if (activity == null) {
			// With no model, the header text is cleared and any busy overlay is removed.
			showMessage(null);
			showProgress(false, null);
			return;
		} else {
			// These null checks are needed because the buttons exist only when a footer was built.
			if (bOk != null) {
				bOk.setEnabled(isOkEnabled());
			}
			if (bCancel != null) {
				bCancel.setEnabled(isCancelEnabled());
			}
		}
	}

}
