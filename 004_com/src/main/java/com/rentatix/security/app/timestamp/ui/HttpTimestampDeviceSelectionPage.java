/*
 * Wizard page that lets the user choose one timestamp device from the devices TimestampTools
 * returns, and records the chosen device's id in the wizard arguments under argName. When the page
 * is not required, a null entry meaning "no device" is added and sorted to the top. The page is
 * hidden when TimestampTools reports no devices. Each time the page becomes visible it preselects
 * the device named in the arguments, or else the first entry; an open event on the list moves on
 * to the next page. setRequired must be called before the body is created, because
 * createControlBodyScrolled reads it once.
 */
package com.rentatix.security.app.timestamp.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SimpleListElement;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.common.PresentationWrapper;

import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class HttpTimestampDeviceSelectionPage extends AbstractSecurityWizardPage {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Stays null until the body is created; getSelectedService and pageVisible both check for
	 * that.
	 */
	private SingleSelectListComposite cDevices;

	private boolean required;

	private String argName;

	public HttpTimestampDeviceSelectionPage() {
		super(HttpTimestampDeviceSelectionPage.class.getName());
		setTitle(Msg.getString("HttpTimestampDeviceSelectionPage.Title")); //$NON-NLS-1$
		setDescription(Msg
				.getString("HttpTimestampDeviceSelectionPage.Description")); //$NON-NLS-1$
		setMayBeSkipped(true);
	}

	@Override
	protected Composite createControlBodyScrolled(Composite parent) {
		cDevices = new SingleSelectListComposite(parent, SWT.NONE);
		cDevices.setListElementFactory(new IListElementFactory() {
			@Override
			public Control createControl(Composite parent, Object data) {
				CommonDevice device = (CommonDevice) data;
				SimpleListElement element = new SimpleListElement(parent,
						SWT.NONE);
				PresentationWrapper wrapper = PresentationWrapper
						.create(device);
				// A null element is the "no device" entry, labelled from the message bundle
				// instead of from a device.
				if (device == null) {
					wrapper.setDefaultLabel(Msg
							.getString("HttpTimestampDeviceSelectionPage.NoDevice.Label")); //$NON-NLS-1$
					wrapper.setDefaultDescription(Msg
							.getString("HttpTimestampDeviceSelectionPage.NoDevice.Description")); //$NON-NLS-1$
				} else {
					wrapper.setDefaultLabel(device.getId());
				}
				element.setPresentation(wrapper.getLabel(),
						wrapper.getDescription());
				return element;
			}
		});
		cDevices.setComparator(new Comparator<CommonDevice>() {
			@Override
			public int compare(CommonDevice o1, CommonDevice o2) {
				// Null sorts before every device, so the "no device" entry comes first.
				if (o1 == null) {
					return -1;
				}
				if (o2 == null) {
					return 1;
				}
				PresentationWrapper wrapper1 = PresentationWrapper.create(o1);
				wrapper1.setDefaultLabel(o1.getId());
				PresentationWrapper wrapper2 = PresentationWrapper.create(o2);
				wrapper2.setDefaultLabel(o2.getId());
				// Devices are ordered by display label, ignoring case; a device without its own
				// label falls back to its id.
				return wrapper1.getLabel().compareToIgnoreCase(
						wrapper2.getLabel());
			}
		});
		// The null entry is added only on optional pages, so a required page offers real devices
		// only.
		List devices = TimestampTools.getDevices();
		if (!isRequired()) {
			devices.add(null);
		}
		cDevices.setListData(devices);
		cDevices.addOpenListener(new INotificationListener() {
			@Override
			public void handleEvent(Event event) {
				doNextPressed();
			}
		});
		return cDevices;
	}

	/**
	 * @return the argName
	 */
	public String getArgName() {
		return argName;
	}

	/**
	 * Returns null before the body exists, when nothing is selected, and when the "no device"
	 * entry is selected.
	 */
	public String getSelectedService() {
		if (cDevices == null) {
			return null;
		}
		CommonDevice device = (CommonDevice) cDevices.getSelection();
		if (device == null) {
			return null;
		}
		return device.getId();
	}

	@Override
	public boolean isHidden() {
		return TimestampTools.getDevices().isEmpty();
	}

	/**
	 * An optional page is always complete. While the page is shown, a required page needs a
	 * selected device; otherwise the id in the arguments must still resolve to a device, so a
	 * stale id keeps the page incomplete.
	 */
	@Override
	public boolean isPageComplete() {
		if (!isRequired()) {
			return true;
		}
		if (isCurrentPage()) {
			return getSelectedService() != null;
		}
		String id = ArgTools.getString(getWizard().getArgs(), getArgName(),
				null);
		return TimestampTools.lookupDevice(id) != null;
	}

	/**
	 * @return the required
	 */
	public boolean isRequired() {
		return required;
	}

	@Override
	protected boolean pageCommit() {
		// Stores null under argName when "no device" is chosen.
		getArgs().put(getArgName(), getSelectedService());
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		if (cDevices == null) {
			return;
		}
		String id = ArgTools.getString(getWizard().getArgs(), getArgName(),
				null);
		IDevice device = TimestampTools.lookupDevice(id);
		if (device != null) {
			cDevices.selectObject(device);
		} else {
			// An unknown or missing id falls back to the first entry, which is "no device" on an
			// optional page.
			cDevices.selectFirst();
		}
	}

	/**
	 * @param argName
	 *            the argName to set
	 */
	public void setArgName(String argName) {
		this.argName = argName;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
