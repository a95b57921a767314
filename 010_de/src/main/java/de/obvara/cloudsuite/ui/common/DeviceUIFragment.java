/*
 * Builds the Swing panel for a device control model. basicCreateComponent stacks an optional
 * header, a center built by the subclass and an optional footer in one GridBagLayout column. The
 * header holds a status label and refresh, settings and help buttons; the footer holds previous
 * and next (only inside a UIWizard), extension buttons, ok and cancel. Header and footer stay off
 * unless a subclass overrides hasHeader or hasFooter. On each event, updateView reads the
 * IDeviceControl value again, enables buttons from its state, and shows a busy overlay, the state
 * label or the error from control.get().
 */
package de.obvara.cloudsuite.ui.common;

import de.obvara.cloudsuite.control.common.IDeviceControl;
import de.obvara.cloudsuite.ui.component.DeviceArtifactPresentation;
import de.obvara.cloudsuite.ui.component.DeviceTreeNodeFormat;
import de.obvara.cloudsuite.ui.component.DeviceTreePanel;
import de.obvara.cloudsuite.ui.component.IDeviceArtifactPresentation;
import de.obvara.cloudsuite.ui.component.IDeviceArtifactRetriever;
import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.security.certificate.awt.CertificateViewer;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.swing.common.SwingTools;
import de.obvara.swing.control.BusyIndicator;
import de.obvara.swing.control.GlowButton;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.Event;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.notice.NoticeTools;
import de.obvara.tools.presentation.PresentationAdapter;
import de.obvara.tools.state.AtomicState;
import de.obvara.tools.state.IState;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.ui.IUIComponent;
import de.obvara.tools.ui.UIComponent;
import de.obvara.tools.ui.UIWizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * M is the model type; getValue() is read as its IDeviceControl in every state check and button
 * handler.
 */
@SuppressWarnings("serial")
public abstract class DeviceUIFragment<M extends IDeviceControl> extends
		UIComponent<M, Container, Component> {

	/**
	 * The four color keys are read in createDeviceArtifactPresentation, with defaults green
	 * (success), yellow (no device), orange (no principal) and red (error).
	 */
	public static final String ARG_COLOR_SUCCESS = "colorSuccess";

	public static final String ARG_COLOR_NO_DEVICE = "colorNoDevice";

	public static final String ARG_COLOR_NO_PRINCIPAL = "colorNoPrincipal";

	public static final String ARG_COLOR_ERROR = "colorError";

	/**
	 * Read into splashUrl by configure, keeping the current value when the key is absent.
	 */
	public static final String ARG_SPLASH_URL = "splashUrl";

	/**
	 * Read by configure into reduced, which each DeviceTreePanel from createDeviceTreePanel copies
	 * when it is built.
	 */
	public static final String ARG_REDUCED = "reduced";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Returns a panel whose one cell fills all space and centers the splash icon. The bundled
	 * icons/splash icon is used when baseURL is null, the path is empty or malformed, or the image
	 * did not finish loading.
	 */
	public static JComponent createSplash(Container container, URL baseURL,
			String defaultSplashURL) {
		JPanel pSplash = new JPanel();
		pSplash.setBackground(container.getBackground());
		pSplash.setLayout(new GridBagLayout());
		JLabel labelSplash = new JLabel();
		labelSplash.setAlignmentX(0.5f);
		labelSplash.setAlignmentY(0.5f);
		labelSplash.setHorizontalAlignment(SwingConstants.CENTER);
		labelSplash.setVerticalAlignment(SwingConstants.CENTER);
		ImageIcon splash = null;
		// A relative path resolves against baseURL: base ".../app/" with "img/s.png" gives
		// ".../app/img/s.png".
		if (baseURL != null && !StringTools.isEmpty(defaultSplashURL)) {
			try {
				splash = new ImageIcon(new URL(baseURL, defaultSplashURL));
			} catch (MalformedURLException e) {
				// ignore
			}
		}
		// ImageIcon waits for the image through a MediaTracker, so any status other than COMPLETE
		// (for example ERRORED for a missing file) falls back to the bundled icon.
		if (splash == null || splash.getImage() == null
				|| splash.getImageLoadStatus() != MediaTracker.COMPLETE) {
			splash = SwingTools.getIcon("icons/splash", DeviceUIFragment.class,
					null);
		}
		labelSplash.setIcon(splash);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0f;
		constraints.weighty = 1.0f;
		constraints.gridx = 0;
		constraints.gridy = 0;
		pSplash.add(labelSplash, constraints);
		return pSplash;
	}

	/**
	 * user must implement IX509PublicKeyCertificateOwner or the cast throws ClassCastException.
	 * The viewer frame stays on top and is placed relative to the parent's root pane when there is
	 * one.
	 */
	public static void openCertificateDetail(Component parentComponent,
			IPrincipal user) {
		final IX509PublicKeyCertificateOwner certificateOwner = (IX509PublicKeyCertificateOwner) user;
		JFrame frame = CertificateViewer.create(
				certificateOwner.getX509PublicKeyCertificate(), null);

		// determine dialog position
		JRootPane cache = SwingUtilities.getRootPane(parentComponent);
		if (cache != null) {
			// The root pane location is converted to screen coordinates, so the viewer opens 20
			// pixels right of and below that point.
			Point location = cache.getLocation();
			SwingUtilities.convertPointToScreen(location, cache);
			frame.setLocation(location.x + 20, location.y + 20);
		}
		frame.setAlwaysOnTop(true);
		frame.setVisible(true);
	}

	/**
	 * Non-null only while enterActivity runs basicPerformInteraction.
	 */
	private IActivity activeInteraction;

	private boolean reduced = false;

	private JComponent panelHeader;

	/**
	 * Status label, created only by createHeader; while it is null, showError, showIcon and
	 * showMessage return at once.
	 */
	private JLabel cHeader;

	private JComponent panelCenter;

	private JComponent panelFooter;

	/**
	 * Footer buttons are stored so updateView can enable them. bPrevious and bNext stay null
	 * outside a wizard, and all four stay null without a footer, so updateView checks each one.
	 */
	private JButton bPrevious;

	private JButton bNext;

	private JButton bOk;

	private JButton bCancel;

	private String splashUrl;

	/**
	 * Refresh button, assigned in createHeader.
	 */
	private JButton bState;

	public DeviceUIFragment(IUIComponent<M, Container, Component> parent) {
		super(parent);
	}

	/**
	 * The root pane exists only once the panel is inside a window hierarchy, so the default button
	 * is set after the add. Enter then triggers Ok.
	 */
	@Override
	protected void basicAssociateComponent() {
		super.basicAssociateComponent();
		getContainer().add(getComponent());
		if (bOk != null) {
			JRootPane rootPane = SwingUtilities.getRootPane(bOk);
			if (rootPane != null) {
				rootPane.setDefaultButton(bOk);
			}
		}

	}

	/**
	 * gridy is left at RELATIVE, so each added part goes below the previous one. The center has
	 * weighty 1 and takes all extra height, while header and footer keep their preferred height.
	 * panelHeader is assigned before createCenter runs, so a subclass can reach it there.
	 */
	@Override
	protected Component basicCreateComponent(Container container) {
		JPanel panel = new JPanel();
		panel.setBackground(container.getBackground());
		panel.setLayout(new GridBagLayout());
		if (hasHeader()) {
			panelHeader = createHeader(panel);
			if (panelHeader != null) {
				GridBagConstraints constraints = new GridBagConstraints();
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.weightx = 1.0f;
				constraints.weighty = 0.0f;
				constraints.gridx = 0;
				panel.add(panelHeader, constraints);
			}
		}
		panelCenter = createCenter(panel);
		if (panelCenter != null) {
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1.0f;
			constraints.weighty = 1.0f;
			constraints.gridx = 0;
			panel.add(panelCenter, constraints);
		}
		if (hasFooter()) {
			panelFooter = createFooter(panel);
			if (panelFooter != null) {
				GridBagConstraints constraints = new GridBagConstraints();
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.weightx = 1.0f;
				constraints.weighty = 0.0f;
				constraints.gridx = 0;
				panel.add(panelFooter, constraints);
			}
		}
		return panel;
	}

	/**
	 * The component is removed from its container before the super dispose. The check skips
	 * removal when no component was ever created.
	 */
	@Override
	protected void basicDispose() {
		if (getComponent() != null) {
			getContainer().remove(getComponent());
		}
		super.basicDispose();
	}

	/**
	 * Hook run by enterActivity while the activity is set. The default does nothing.
	 */
	protected void basicPerformInteraction() {

	}

	/**
	 * Current values serve as defaults, so keys missing from element keep what was set before, for
	 * example through setReduced.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		setReduced(ElementTools.getBoolean(element, ARG_REDUCED, isReduced()));
		splashUrl = ElementTools.getString(element, ARG_SPLASH_URL,
				getSplashUrl());
	}

	abstract protected JComponent createCenter(Container container);

	/**
	 * Colors come from getConfiguration(), so they reflect the element last passed to configure.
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
	 * Lists a device's principals through the control's principal filter, and explains an empty
	 * filtered result with an info notice.
	 */
	protected IDeviceArtifactRetriever<?> createDeviceArtifactRetriever() {
		return new IDeviceArtifactRetriever<IPrincipal>() {
			@Override
			public Iterator<IPrincipal> listArtifacts(IDevice device) {
				Iterator<IPrincipal> it = device
						.listPrincipals(getValue()
								.getPrincipalFilter());
				// The notice is added only when the device has no notices yet, the filtered list
				// is empty and a second listing with a null filter finds principals. Once it is
				// added, the notices list is no longer empty, so repeated listings do not add it
				// again.
				if (device.getNotices().isEmpty() && !it.hasNext()
						&& device.listPrincipals(null).hasNext()) {
					// principals exist but filter reported no match.
					IMessage notice_FilterMismatch = PACKAGE.Messages
							.getMessage("DeviceUIFragment.FilterMismatch");
					String activityCode = NoticeTools.getActivityCode(
							AtomicState.OK.getId(), "principalsFilterMismatch");
					device.addNotice(new Notice(INotice.SEVERITY_INFO,
							false, activityCode, notice_FilterMismatch
									.getString()));
				}
				return it;
			}
		};
	}

	protected DeviceTreePanel createDeviceTreePanel(Container container) {
		DeviceTreePanel treePanel = new DeviceTreePanel(
				createDeviceArtifactRetriever(),
				createDeviceArtifactPresentation());
		treePanel.setBackground(container.getBackground());
		treePanel.setReduced(isReduced());
		return treePanel;
	}

	/**
	 * Layout is a separator with a 10 pixel top inset above a horizontal toolbar. Leading glue
	 * pushes all buttons to the right.
	 */
	protected JComponent createFooter(Container container) {
		JPanel pFooter = new JPanel();
		pFooter.setBorder(BorderFactory.createEmptyBorder());
		pFooter.setBackground(container.getBackground());
		pFooter.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0f;
		constraints.weighty = 0.0f;
		constraints.gridx = 0;
		constraints.insets = new Insets(10, 0, 0, 0);
		pFooter.add(new JSeparator(), constraints);
		JComponent cToolbar = new Box(BoxLayout.X_AXIS);
		cToolbar.setBorder(BorderFactory.createEmptyBorder());
		cToolbar.setBackground(container.getBackground());
		cToolbar.setAlignmentX(0f);
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0f;
		constraints.weighty = 0.0f;
		constraints.gridx = 0;
		constraints.insets = new Insets(0, 0, 0, 0);
		pFooter.add(cToolbar, constraints);

		cToolbar.add(Box.createHorizontalGlue());
		createFooterButtons(cToolbar);
		return pFooter;
	}

	/**
	 * Button order is previous, next, extension buttons, ok, cancel, with 10 pixel struts after
	 * all but cancel. The locals shadow the fields and are copied into them so updateView can
	 * enable them later.
	 */
	protected void createFooterButtons(Container cToolbar) {
		// Previous
		if (isWizardPage()) {
			final JButton bPrevious = createToolbarButton(
					Msg.getString("DeviceUIFragment.PreviousButton"),
					"icons/previous");
			this.bPrevious = bPrevious;
			bPrevious.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onPreviousPressed();
				}
			});
			cToolbar.add(bPrevious);
			cToolbar.add(Box.createHorizontalStrut(10));
		}
		// Next
		if (isWizardPage()) {
			final JButton bNext = createToolbarButton(
					Msg.getString("DeviceUIFragment.NextButton"), "icons/next");
			this.bNext = bNext;
			bNext.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onNextPressed();
				}
			});
			cToolbar.add(bNext);
			cToolbar.add(Box.createHorizontalStrut(10));
		}
		// additional buttons
		createFooterButtonsExtended(cToolbar);
		// Ok
		final JButton bOk = createToolbarButton(
				Msg.getString("DeviceUIFragment.OkButton"), "icons/ok");
		this.bOk = bOk;
		bOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onOkPressed();
			}
		});
		cToolbar.add(bOk);
		cToolbar.add(Box.createHorizontalStrut(10));
		// Cancel
		final JButton bCancel = createToolbarButton(
				Msg.getString("DeviceUIFragment.CancelButton"), "icons/cancel");
		this.bCancel = bCancel;
		bCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onCancelPressed();
			}
		});
		cToolbar.add(bCancel);
	}

	/**
	 * Hook for extra buttons, placed between next and ok.
	 */
	protected void createFooterButtonsExtended(Container cToolbar) {
	}

	/**
	 * The status label sits at the left, and glue pushes refresh, settings and help to the right.
	 * Settings and help start disabled, and updateView does not change them. A separator with a 10
	 * pixel bottom gap follows the toolbar.
	 */
	protected JComponent createHeader(Container container) {
		JPanel pHeader = new JPanel();
		pHeader.setBorder(BorderFactory.createEmptyBorder());
		pHeader.setBackground(container.getBackground());
		pHeader.setLayout(new GridBagLayout());
		JComponent cToolbar = new Box(BoxLayout.X_AXIS);
		cToolbar.setBorder(BorderFactory.createEmptyBorder());
		cToolbar.setBackground(container.getBackground());
		cToolbar.setAlignmentX(0f);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0f;
		constraints.weighty = 0.0f;
		constraints.gridx = 0;
		constraints.insets = new Insets(0, 0, 0, 0);
		pHeader.add(cToolbar, constraints);
		cHeader = new JLabel();
		cHeader.setAlignmentX(1f);
		cHeader.setHorizontalTextPosition(SwingConstants.RIGHT);
		cHeader.setVerticalTextPosition(SwingConstants.CENTER);
		cToolbar.add(cHeader);
		cToolbar.add(Box.createHorizontalGlue());
		// Refresh
		final JButton bState = createToolbarButton(
				Msg.getString("DeviceUIFragment.RefreshButton"),
				"icons/refresh");
		bState.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onRefreshPressed();
			}
		});
		this.bState = bState;
		cToolbar.add(bState);
		// Settings
		final JButton bSettings = createToolbarButton(
				Msg.getString("DeviceUIFragment.SettingsButton"),
				"icons/settings");
		bSettings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onSettingsPressed();
			}
		});
		bSettings.setEnabled(false);
		cToolbar.add(bSettings);
		// Help
		final JButton bHelp = createToolbarButton(
				Msg.getString("DeviceUIFragment.HelpButton"), "icons/help");
		bHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onHelpPressed();
			}
		});
		bHelp.setEnabled(false);
		cToolbar.add(bHelp);
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0f;
		constraints.weighty = 0.0f;
		constraints.gridx = 0;
		constraints.insets = new Insets(0, 0, 10, 0);
		pHeader.add(new JSeparator(), constraints);
		return pHeader;
	}

	/**
	 * Reads getContainer() for the background, so it needs the container to be set. The icon is
	 * looked up with getClass(), the runtime subclass, and only a tooltip is set, no text.
	 */
	protected JButton createToolbarButton(String tooltip, String iconName) {
		JButton bState = new GlowButton();
		bState.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		bState.setFont(new Font("SansSerif", Font.PLAIN, 10));
		bState.setBackground(getContainer().getBackground());
		bState.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		bState.setIcon(SwingTools.getIcon(iconName, getClass(), null));
		bState.setAlignmentX(1f);
		bState.setHorizontalTextPosition(SwingConstants.CENTER);
		bState.setVerticalTextPosition(SwingConstants.BOTTOM);
		bState.setOpaque(false);
		bState.setToolTipText(tooltip);
		return bState;
	}

	/**
	 * The finally block clears the active interaction even when basicPerformInteraction throws.
	 */
	public void enterActivity(IActivity activity) {
		try {
			setActiveInteraction(activity);
			basicPerformInteraction();
		} finally {
			setActiveInteraction(null);
		}
	}

	public IActivity getActiveInteraction() {
		return activeInteraction;
	}

	protected JLabel getcHeader() {
		return cHeader;
	}

	final protected JComponent getPanelCenter() {
		return panelCenter;
	}

	final protected JComponent getPanelFooter() {
		return panelFooter;
	}

	final protected JComponent getPanelHeader() {
		return panelHeader;
	}

	final public String getSplashUrl() {
		return splashUrl;
	}

	protected boolean hasFooter() {
		return false;
	}

	protected boolean hasHeader() {
		return false;
	}

	/**
	 * Cancel stays enabled until the control reports done. It is disabled when there is no
	 * control.
	 */
	protected boolean isCancelEnabled() {
		IDeviceControl control = getValue();
		if (control == null) {
			return false;
		} else {
			return !control.isDone();
		}
	}

	protected boolean isInheritValue() {
		return true;
	}

	/**
	 * Outside a wizard this is false; inside one it follows the wizard's own state.
	 */
	protected boolean isNextEnabled() {
		if (!isWizardPage()) {
			return false;
		}
		UIWizard parent = (UIWizard) getParent();
		return parent.isNextEnabled();
	}

	/**
	 * Ok is enabled once STATE_DONE.isAncestorOf accepts the control's current state.
	 */
	protected boolean isOkEnabled() {
		IDeviceControl control = getValue();
		if (control == null) {
			return false;
		} else {
			return IDeviceControl.STATE_DONE.isAncestorOf(control.getState());
		}
	}

	protected boolean isPreviousEnabled() {
		if (!isWizardPage()) {
			return false;
		}
		UIWizard parent = (UIWizard) getParent();
		return parent.isPreviousEnabled();
	}

	final public boolean isReduced() {
		return reduced;
	}

	/**
	 * The control must not be null. updateView calls this only after its own null check. Busy is
	 * shown while the state falls under AtomicState.NEW.
	 */
	protected boolean isShowBusy(IDeviceControl control) {
		return AtomicState.NEW.isAncestorOf(control.getState());
	}

	protected boolean isWizardPage() {
		return getParent() instanceof UIWizard;
	}

	protected void onCancelPressed() {
		IDeviceControl control = getValue();
		if (control == null) {
			return;
		}
		control.cancel(false);
	}

	protected void onHelpPressed() {
	}

	/**
	 * The cast holds because the next button is created only when isWizardPage is true.
	 */
	protected void onNextPressed() {
		((UIWizard) getParent()).onNextPressed();
	}

	protected void onOkPressed() {
		IDeviceControl control = getValue();
		if (control == null) {
			return;
		}
		control.finish(null);
	}

	protected void onPreviousPressed() {
		((UIWizard) getParent()).onPreviousPressed();
	}

	/**
	 * Passes the refresh to execute instead of calling it directly in the button handler.
	 */
	protected void onRefreshPressed() {
		final IDeviceControl control = getValue();
		if (control == null) {
			return;
		}
		execute(() -> control.refresh());
	}

	protected void onSettingsPressed() {
	}

	public void setActiveInteraction(IActivity activeInteraction) {
		this.activeInteraction = activeInteraction;
	}

	final public void setReduced(boolean reduced) {
		this.reduced = reduced;
	}

	final public void setSplashUrl(String splashUrl) {
		this.splashUrl = splashUrl;
	}

	/**
	 * A null state, or a state whose label is null, clears the header text and hides the busy
	 * overlay. Otherwise the label appears both in the header and in the overlay.
	 */
	protected void showBusy(IState state) {
		String message = null;
		if (state != null) {
			message = PresentationAdapter.create(state).getLabel();
		}
		showMessage(message);
		showProgress(message != null, message);
	}

	/**
	 * The text is wrapped in <html><p>, so the JLabel renders it as HTML and wraps long messages.
	 * It is shown in red until showMessage resets it to black.
	 */
	protected void showError(String errorMessage, Throwable e) {
		if (getcHeader() == null) {
			return;
		}
		StringBuilder buffer = new StringBuilder();
		buffer.append("<html><p>");
		buffer.append(errorMessage);
		buffer.append("</p></html>");
		getcHeader().setText(buffer.toString());
		getcHeader().setForeground(Color.red);
	}

	/**
	 * A null or empty reference removes the header icon.
	 */
	protected void showIcon(String iconRef) {
		if (getcHeader() == null) {
			return;
		}
		if (StringTools.isEmpty(iconRef)) {
			getcHeader().setIcon(null);
		} else {
			ImageIcon imageIcon = SwingTools.getIcon(iconRef, getClass(), null);
			getcHeader().setIcon(imageIcon);
		}
	}

	protected void showMessage(String message) {
		if (getcHeader() == null) {
			return;
		}
		getcHeader().setText(message);
		getcHeader().setForeground(Color.black);
	}

	/**
	 * @param message
	 *            the message to show.
	 */
	protected synchronized void showProgress(boolean show, String message) {
		// show draws the BusyIndicator message over this fragment's component; false disposes it.
		if (show) {
			BusyIndicator.showMessage(getComponent(), message);
		} else {
			BusyIndicator.dispose(getComponent());
		}
	}

	/**
	 * Each event first updates button states, then decides the header and overlay: no control,
	 * finished, busy state or idle.
	 */
	@Override
	protected void updateView(Event event) {
		super.updateView(event);
		IDeviceControl control = getValue();
		// Without a control, the message and overlay are cleared. The button states are left
		// unchanged.
		if (control == null) {
			showMessage(null);
			showProgress(false, null);
			return;
		}
		if (bPrevious != null) {
			bPrevious.setEnabled(isPreviousEnabled());
		}
		if (bNext != null) {
			bNext.setEnabled(isNextEnabled());
		}
		if (bOk != null) {
			bOk.setEnabled(isOkEnabled());
		}
		if (bCancel != null) {
			bCancel.setEnabled(isCancelEnabled());
		}
		// For a finished control, get() returns normally on success, which clears the busy
		// display. If it throws, the exception's localized message appears in red.
		if (control.isDone()) {
			try {
				control.get();
				showBusy(null);
			} catch (Exception e) {
				showProgress(false, null);
				showError(e.getLocalizedMessage(), e);
			}
		} else if (isShowBusy(control)) {
			showBusy(control.getState());
		} else {
			showBusy(null);
		}

	}
}
