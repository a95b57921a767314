/*
 * Lists the configured timestamp devices and lets the user add, edit and remove them through
 * buttons, double-click, the Return key and the delete key. Changes are only staged: the page
 * edits its in-memory device list and records each touched device in insert, delete and update
 * sets. pageCommit writes those sets to a locally stored instrument under a fixed key and
 * registers or unregisters the devices with their providers. After a successful apply, pageApply
 * reloads the list and clears the sets.
 */
package com.rentatix.security.app.timestamp.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.claptz.common.properties.PropertiesTools;

import de.obvara.app.activity.common.SelectionDialog;
import de.obvara.claptz.IInstrument;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.io.DirectoryInstrumentStore;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationHandler;
import de.obvara.tools.presentation.PresentationHandler;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.LayoutConstants;
import de.obvara.tools.swt.PresentationLabelProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Preference page for managing the timestamp devices.
 */

public class TimestampDevicesPreferencePage extends CommonPreferencesPage {
	/**
	 * Name under which the instrument holding the device records is looked up or created on
	 * commit.
	 */
	protected static final String SERIALIZE_INSTRUMENT = "update.com.cabaret.security.app.timestamp";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button addButton;

	private Button deleteButton;

	/**
	 * Removed devices awaiting commit; as a set it records each device once, however often it is
	 * touched.
	 */
	private Set<CommonDevice> deletes = new HashSet<CommonDevice>();

	private Button editButton;

	private ListViewer elementList;

	/**
	 * Devices created on this page and awaiting commit; initializeValues replaces it with an empty
	 * set.
	 */
	private Set<CommonDevice> inserts = new HashSet<CommonDevice>();

	/**
	 * In-memory list shown by the viewer; add and delete change it at once, long before the store
	 * is written.
	 */
	private List<IDevice> devices;

	/**
	 * Edited devices awaiting commit; a newly added device that is then edited lands both here and
	 * in inserts.
	 */
	private Set<CommonDevice> updates = new HashSet<CommonDevice>();

	public TimestampDevicesPreferencePage() {
		this(Msg.getString("TimestampDevicesPreferencePage.title")); //$NON-NLS-1$
	}

	public TimestampDevicesPreferencePage(String title) {
		super(title);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, false);
		composite.setLayout(layout);
		{
			org.eclipse.swt.widgets.List elementWidget = new org.eclipse.swt.widgets.List(composite,
					SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
			// The list spans three rows of the first column, so the three buttons stack beside it
			// in the second column.
			elementWidget.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
			elementList = new ListViewer(elementWidget);
			elementList.setContentProvider(new ArrayContentProvider());
			elementList.setLabelProvider(new PresentationLabelProvider(parent.getDisplay()));
			elementList.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					updateOnSelectionChanged();
				}
			});
			elementWidget.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					elementEdit();
				}
			});
			elementWidget.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// DELETE
					if (127 == e.character) {
						elementDelete();
						// Clearing doit stops any further processing of the key after the delete.
						e.doit = false;
					}
				}
			});
			elementWidget.addTraverseListener(new TraverseListener() {
				@Override
				public void keyTraversed(TraverseEvent e) {
					if (SWT.TRAVERSE_RETURN == e.detail) {
						elementEdit();
						// Clearing doit cancels the Return traversal, so the key edits the
						// selected device instead of activating the dialog's default button.
						e.doit = false;
					}
				}
			});
		}
		{
			addButton = new Button(composite, SWT.NONE);
			addButton.setText(Msg.getString("TimestampDevicesPreferencePage.labelAdd")); //$NON-NLS-1$
			addButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					elementAdd();
				}
			});
			addButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		}
		{
			editButton = new Button(composite, SWT.NONE);
			editButton.setText(Msg.getString("TimestampDevicesPreferencePage.labelEdit")); //$NON-NLS-1$
			editButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					elementEdit();
				}
			});
			editButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		}
		{
			deleteButton = new Button(composite, SWT.NONE);
			deleteButton.setText(Msg.getString("TimestampDevicesPreferencePage.labelRemove")); //$NON-NLS-1$
			deleteButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					elementDelete();
				}
			});
			deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		}
		{
			final Composite noteComposite = new Composite(composite, SWT.NONE);
			GridLayout noteLayout = new GridLayout(2, false);
			GridLayoutTools.configureLayout(noteLayout, false);
			noteComposite.setLayout(noteLayout);
			GridData data = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
			noteComposite.setLayoutData(data);
			{
				Label noteLabel = new Label(noteComposite, SWT.NONE);
				noteLabel.setLayoutData(new GridData(SWT.NONE, SWT.TOP, false, false));
				noteLabel.setText(Msg.getString("TimestampDevicesPreferencePage.NoteLabel")); //$NON-NLS-1$
			}
			{
				Label noteTextLabel = new Label(noteComposite, SWT.WRAP);
				GridData textData = new GridData(SWT.FILL, SWT.TOP, true, false);
				textData.widthHint = LayoutConstants.getEntryFieldWidth();
				noteTextLabel.setLayoutData(textData);
				noteTextLabel.setText(Msg.getString("TimestampDevicesPreferencePage.NoteText")); //$NON-NLS-1$
			}
		}
		// The widgets must exist before this call, since initializeValues sets the viewer input
		// and the button states.
		initializeValues();
	}

	protected boolean editService(CommonDevice element) {
		// Any dialog result other than cancel counts as accepted.
		return (PropertiesTools.showProperties(getComponent(),
				element,
				Msg.getString("TimestampDevicesPreferencePage.titleEditor"), //$NON-NLS-1$
				true) != IDialogConstants.CANCEL_ID);
	}

	protected void elementAdd() {
		IDeviceProvider factory = getFactory();
		// A null provider means either that none exists or that none was picked, and nothing is
		// added.
		if (factory == null) {
			return;
		}
		CommonDevice element;
		try {
			// The provider is used through its factory interface with empty arguments; a creation
			// failure is reported and ends the add.
			element = (CommonDevice) ((IFactory) factory).createInstance(Args.create());
		} catch (ObjectCreationException e) {
			Reporter.get().reportError("Error", e.getMessage(), e, 0);
			return;
		}
		// If the editor is cancelled, the new device is dropped and never staged.
		if (!editService(element)) {
			return;
		}
		devices.add(element);
		inserts.add(element);
		updateList();
		// The new device is selected so that the edit and remove buttons can be used on it right
		// away.
		elementList.setSelection(new StructuredSelection(element));
		updateButtons();
	}

	protected void elementDelete() {
		IStructuredSelection selection = (IStructuredSelection) elementList.getSelection();
		if (selection.isEmpty()) {
			return;
		}
		// The list allows only a single selection, so the first element is the only one.
		CommonDevice element = (CommonDevice) selection.getFirstElement();
		devices.remove(element);
		// The device is not taken out of inserts or updates. On commit, a device that was added
		// and then removed is first inserted and then deleted, since inserts run before deletes.
		deletes.add(element);
		updateList();
		updateButtons();
	}

	protected void elementEdit() {
		IStructuredSelection selection = (IStructuredSelection) elementList.getSelection();
		if (selection.isEmpty()) {
			return;
		}
		CommonDevice element = (CommonDevice) selection.getFirstElement();
		if (!editService(element)) {
			return;
		}
		// Only an accepted edit is staged, and updateList makes the viewer re-read the entries so
		// changed labels show.
		updates.add(element);
		updateList();
		updateButtons();
	}

	protected List<IDeviceProvider<?>> getDeviceFactories() {
		return TimestampTools.getDeviceProviders();
	}

	protected IDeviceProvider<?> getFactory() {
		List<IDeviceProvider<?>> devices = getDeviceFactories();
		// With no provider, the failure is reported and null is returned; a single provider is
		// used without asking the user.
		if (devices.size() == 0) {
			Reporter.get().reportMessage("Error", "No factory available.", 0);
			return null;
		}
		// This value is taken before sorting, so the dialog preselects the provider that
		// TimestampTools listed first, not the first in sorted order.
		IDeviceProvider first = devices.get(0);
		if (devices.size() == 1) {
			return first;
		}

		// ok, there are more than one service templates, we need to ask the
		// user for an choice.
		final PresentationHandler handler = new PresentationHandler() {
			@Override
			protected String basicGetLabel(Object object) {
				return ((IDeviceProvider) object).getId();
			}
		};

		// The sort works in place by provider id, the same text the handler shows as the label, so
		// the choices appear in ascending string order of their ids.
		Collections.sort(devices, new Comparator<IDeviceProvider<?>>() {
			@Override
			public int compare(IDeviceProvider<?> o1, IDeviceProvider<?> o2) {
				String label1 = ((IPresentationHandler) handler).getLabel(o1);
				String label2 = ((IPresentationHandler) handler).getLabel(o2);
				return label1.compareTo(label2);
			}
		});
		SelectionDialog dlg = SelectionDialog.createSelection(getComponent(), Msg
				.getString("TimestampDevicesPreferencePage.factorySelectionDialog.title"), //$NON-NLS-1$
				devices, first);
		dlg.open();
		// Whatever the dialog holds after it closes is returned; elementAdd treats null as no
		// choice.
		return (IDeviceProvider) dlg.getSelection();
	}

	protected void initializeValues() {
		// Reloads the device list and replaces the three change sets with empty ones, discarding
		// anything staged but not yet committed.
		devices = TimestampTools.getDevices();
		inserts = new HashSet<CommonDevice>();
		deletes = new HashSet<CommonDevice>();
		updates = new HashSet<CommonDevice>();
		updateList();
		updateButtons();
	}

	@Override
	protected boolean pageApply() {
		if (!super.pageApply()) {
			return false;
		}
		// After a successful base apply the page reloads, so it shows the devices as they now
		// stand and later commits start with no staged changes.
		initializeValues();
		return true;
	}

	@Override
	protected boolean pageCommit() {
		// now add, update, delete services on instrument
		try {
			// Order matters here: inserts are written first, then deletes, then updates, and the
			// instrument is flushed only after all three.
			IInstrument instrument = InstrumentTools.lookupOrCreateInstrument(InstrumentRegistry.get(),
					SERIALIZE_INSTRUMENT, DirectoryInstrumentStore.getLocal());
			for (CommonDevice service : inserts) {
				InstrumentTools.objectInsert(instrument, "com.rentatix.security.timestamp.services",
						service);
				// Each inserted device is also registered with the provider it reports.
				service.getDeviceProvider()
						.registerDevice(service);
			}
			for (CommonDevice service : deletes) {
				InstrumentTools.objectDelete(instrument, "com.rentatix.security.timestamp.services",
						service);
				service.getDeviceProvider()
						.unregisterDevice(service);
			}
			for (CommonDevice service : updates) {
				InstrumentTools.objectUpdate(instrument, "com.rentatix.security.timestamp.services",
						service);
			}
			instrument.flush();
		} catch (Exception e) {
			Reporter.get().reportError("Error", e.getMessage(), e, 0);
			return false;
		}
		return true;
	}

	protected void updateButtons() {
		IStructuredSelection selection = (IStructuredSelection) elementList.getSelection();
		// Add stays enabled in every state; edit and remove need a selected device.
		if (selection.isEmpty()) {
			addButton.setEnabled(true);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		} else {
			addButton.setEnabled(true);
			editButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
	}

	protected void updateList() {
		// Setting the same list again makes the viewer re-read it after the devices list has been
		// changed in place.
		elementList.setInput(devices);
	}

	protected void updateOnSelectionChanged() {
		updateButtons();
	}
}
