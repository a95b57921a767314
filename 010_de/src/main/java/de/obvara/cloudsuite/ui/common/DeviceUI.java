/*
 * Hosts one page component at a time in a BorderLayout panel and reacts to the activities of its
 * device control model through an inner activity handler. activatePage swaps the visible page. The
 * handler answers a RequestConfirmation with a modal information dialog and then confirms it. It
 * mirrors each ReportStatus in the BusyIndicator overlay. currentProgressActivity is shared
 * between updateBusyIndicator and the handler, so only one status activity owns the progress bar
 * at a time.
 */
package de.obvara.cloudsuite.ui.common;

import de.obvara.cloudsuite.control.common.IDeviceControl;
import de.obvara.swing.control.BusyIndicator;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.ui.IUIComponent;
import de.obvara.tools.ui.UIComponent;
import de.obvara.tools.ui.UIContainer;
import de.obvara.tools.yalf.api.ILogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *
 * @param <M>
 *            the associated model type
 */
public abstract class DeviceUI<M extends IDeviceControl> extends
		UIContainer<M, Container, Container> {

	static public final ILogger Log = PACKAGE.Log;
	/**
	 * This is the page whose component currently sits in the panel; it is null until the first
	 * activatePage call.
	 */
	private IUIComponent<?, Container, Container> currentPage;
	private ReportStatus<?> currentProgressActivity;

	public DeviceUI(IUIComponent<?, Container, Container> parent) {
		super(parent);
		setActivityHandler(new DeviceUIActivityHandler());
	}

	/**
	 * Calling this again with the same page does nothing. Otherwise the previous page's component
	 * is detached and the new page builds its component into this panel. validate and repaint make
	 * the change visible.
	 */
	protected void activatePage(IUIComponent<?, Container, Container> page) {
		if (page == currentPage) {
			return;
		}
		if (currentPage != null) {
			getComponent().remove(currentPage.getComponent());
		}
		currentPage = page;
		currentPage.createComponent(getComponent());
		getComponent().validate();
		getComponent().repaint();
	}

	@Override
	protected void basicAssociateComponent() {
		super.basicAssociateComponent();
		getContainer().add(getComponent());
	}

	@Override
	protected Container basicCreateComponent(Container parentContainer) {
		JPanel panel = new JPanel();
		panel.setBackground(parentContainer.getBackground());
		panel.setLayout(new BorderLayout());
		return panel;
	}

	@Override
	protected void basicDispose() {
		if (getComponent() != null) {
			getContainer().remove(getComponent());
		}
		super.basicDispose();
	}

	protected IUIComponent<?, Container, Container> getCurrentPage() {
		return currentPage;
	}

	/**
	 * An activity with work greater than 0 gets a progress bar only if no other activity owns it.
	 * For example, A with work 100 and worked 40 takes ownership and shows 40 of 100. If B then
	 * reports work while A owns the bar, B shows only its subtask name, or its message if the
	 * subtask name is null.
	 */
	protected void updateBusyIndicator(ReportStatus<?> activity) {
		if (activity.getWork() > 0
				&& (currentProgressActivity == null || currentProgressActivity == activity)) {
			currentProgressActivity = activity;
			BusyIndicator.showProgress(getComponent(), activity.getMessage()
					.getString(), (int) activity.getWorked(), 1, 0,
					(int) activity.getWork());
		} else {
			String message = activity.getSubTaskName();
			if (message == null) {
				message = activity.getMessage().getString();
			}
			BusyIndicator.showMessage(getComponent(), message);
		}
	}

	private class DeviceUIActivityHandler extends
			UIComponent.UIComponentActivityHandler {

		private DeviceUIActivityHandler() {
			super(DeviceUI.this);
		}

		@Override
		protected void uiActivityChanged(IActivity<?> activity,
				AttributeChangedEvent event) {
			super.uiActivityChanged(activity, event);
			if (activity instanceof ReportStatus) {
				updateBusyIndicator((ReportStatus<?>) activity);
			}
		}

		@Override
		protected void uiActivityEnter(IActivity<?> activity) {
			super.uiActivityEnter(activity);
			if (activity instanceof RequestConfirmation) {
				RequestConfirmation<?> confirmation = (RequestConfirmation<?>) activity;
				JOptionPane.showMessageDialog(JOptionPane
						.getFrameForComponent(getComponent()),
						confirmation.getMessage().getString(),
						"Benachrichtigung",
						JOptionPane.INFORMATION_MESSAGE);
				// The dialog is modal, so ok() runs only after the user closes it.
				confirmation.ok();
			} else if (activity instanceof ReportStatus) {
				updateBusyIndicator((ReportStatus<?>) activity);
			}
		}

		@Override
		protected void uiActivityFinally(IActivity<?> activity) {
			super.uiActivityFinally(activity);
			if (activity instanceof ReportStatus) {
				// This releases ownership of the progress bar so another status activity can claim
				// it. If the container's current activity is still a ReportStatus, its state is
				// shown; otherwise the overlay is removed.
				if (currentProgressActivity == activity) {
					currentProgressActivity = null;
				}
				if (getCurrentActivity() instanceof ReportStatus) {
					ReportStatus<?> r = (ReportStatus<?>) getCurrentActivity();
					updateBusyIndicator(r);
				} else {
					BusyIndicator.dispose(getComponent());
				}
			}
		}
	}
}
