/*
 * A properties page for switching auditing on or off for a service container decorator host,
 * choosing a timestamp device and editing the audit log's view columns. It keeps two references.
 * oldDecorator is the audit decorator already on the host, looked up in setSettingsContext.
 * newDecorator is the one the page will leave in place. Enabling reuses oldDecorator or creates a
 * new decorator, and disabling clears newDecorator. The host is changed only in pageCommit, which
 * unregisters the old decorator, registers a new one, or just stores the chosen device. The column
 * list edits the decorator's view columns through a relation handler.
 */
package de.obvara.security.service.audit.ui;

import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.security.service.audit.AuditDecorator;
import de.obvara.service.container.IServiceContainerDecorator;
import de.obvara.service.container.IServiceContainerDecoratorHost;
import de.obvara.service.container.ServiceContainerTools;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.ObjectDropDownSelector;
import de.obvara.swt.viewer.common.ObjectListViewer;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.reflect.RelationHandlerAdapter;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.table.ITableColumn;
import de.obvara.tools.table.TableColumn;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AuditDecoratorPage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private BooleanViewer cEnable;

	/**
	 * null means auditing is switched off on this page. The checkbox and the enabled state of the
	 * other controls follow it.
	 */
	private IServiceContainerDecorator newDecorator;
	private IServiceContainerDecorator oldDecorator;

	private ObjectListViewer cColumns;

	private ObjectDropDownSelector<IDevice> cDevices;

	/**
	 * Connects the column list to the decorator. get copies the view columns into an array, and
	 * insert and remove call the decorator. update only returns newValue, because the edit dialog
	 * changes the column object itself.
	 */
	private final IRelationHandler providerColumns = new RelationHandlerAdapter() {

		@Override
		public Object[] get(Object owner) {
			AuditDecorator privateExpressionDecorator = (AuditDecorator) owner;
			List<ITableColumn> colProperties = new ArrayList();
			for (ITableColumn tableColumn : privateExpressionDecorator.getViewColumns()) {
				colProperties.add(tableColumn);
			}
			return colProperties.toArray();
		}

		@Override
		public Object insert(Object owner, Object value) {
			((AuditDecorator) owner).addViewColumn((TableColumn) value);
			return value;
		}

		@Override
		public Object remove(Object owner, Object value) {
			((AuditDecorator) owner).removeViewColumn((TableColumn) value);
			return value;
		}

		@Override
		public Object update(Object owner, Object oldValue, Object newValue) {
			return newValue;
		}
	};

	/**
	 * Cached timestamp device list, cleared on each view update so it is reloaded.
	 */
	private List<IDevice> devices;

	public AuditDecoratorPage() {
		super(Msg.getString("AuditDecoratorPage.title.label")); //$NON-NLS-1$
	}

	protected void basicUpdateView() {
		cEnable.setValue(newDecorator != null);
		// Columns and devices stay disabled when auditing is off or the wrapper holds no
		// decorator.
		if (newDecorator == null || newDecorator.getDecorator() == null) {
			cColumns.setEnabled(false);
			cDevices.setEnabled(false);
		} else {
			AuditDecorator decorator = (AuditDecorator) newDecorator.getDecorator();
			cColumns.setValue(decorator);
			cColumns.setEnabled(true);
			cDevices.setEnabled(true);
			// Dropping the cache makes getDevices fetch the current device list again.
			devices = null;
			IDevice device = TimestampTools.lookupDevice(decorator.getTimestampDevice());
			cDevices.setValues(getDevices());
			cDevices.setValue(device);
		}
	}

	public void createControl(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		setControl(contents);

		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		contents.setLayout(layout);

		// row
		String label = Msg.getString("AuditDecoratorPage.enable.label"); //$NON-NLS-1$
		Label labelControl = new Label(contents, SWT.NONE);
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		labelControl.setLayoutData(data);
		labelControl.setText(label);
		//
		cEnable = new BooleanViewer(contents, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cEnable.getControl().setLayoutData(data);
		//
		cEnable.addValueChangedListener(new IValueChangedListener() {
			@Override
			public void valueChanged(ValueChangedEvent event) {
				if (cEnable.booleanValue()) {
					// Re-enabling reuses the registered decorator and keeps its settings. A new
					// one is created only when none exists.
					newDecorator = (oldDecorator == null) ? createServiceContainerDecorator() : oldDecorator;
				} else {
					newDecorator = null;
				}
				updateView();
			}
		});

		// row
		label = Msg.getString("AuditDecoratorPage.timestamp.label"); //$NON-NLS-1$
		labelControl = new Label(contents, SWT.NONE);
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		labelControl.setLayoutData(data);
		labelControl.setText(label);
		//
		cDevices = new ObjectDropDownSelector(contents);
		// Allows choosing no device, which pageCommit stores as a null device id.
		cDevices.setNullable(true);
		GridLayoutTools.applyHorizontalFill(cDevices.getControl());

		// row
		cColumns = new ObjectListViewer(contents, SWT.NONE, 7) {
			@Override
			protected Object elementCreate() {
				return onColumnCreate(true);
			}

			@Override
			protected Object elementEdit(Object element, boolean create) {
				return onColumnEdit((TableColumn) element, create);
			}
		};
		// Spans both grid columns and takes the remaining space.
		cColumns.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		cColumns.setRelationProvider(providerColumns);
		// "name" and "content" are the column properties shown in the list.
		cColumns.addColumnText(Msg.getString("AuditDecoratorPage.column.name.label"), "name", //$NON-NLS-1$ //$NON-NLS-2$
				300, SWT.NONE);
		cColumns.addColumnText(Msg.getString("AuditDecoratorPage.column.content.label"), "content", //$NON-NLS-1$ //$NON-NLS-2$
				300, SWT.NONE);
	}

	/**
	 * Create a new instance of the associated decorator. Used when a new
	 * decorator has to be created.
	 */
	protected IServiceContainerDecorator createServiceContainerDecorator() {
		// The host builds the wrapper and the audit decorator is placed inside it. Registration
		// waits for pageCommit.
		IServiceContainerDecorator decorator = myObject().createServiceContainerDecorator();
		decorator.setDecorator(new AuditDecorator());
		return decorator;
	}

	protected List<IDevice> getDevices() {
		if (devices == null) {
			devices = TimestampTools.getDevices();
		}
		return devices;
	}

	protected IServiceContainerDecoratorHost myObject() {
		return (IServiceContainerDecoratorHost) getObject();
	}

	/**
	 * The create flag is not used, and every new column starts empty.
	 */
	protected Object onColumnCreate(boolean create) {
		return new TableColumn();
	}

	protected Object onColumnEdit(TableColumn value, boolean create) {
		if (value == null) {
			return null;
		}
		ISettingsContext ctx = getSettingsContext().createChildContext(value,
				Msg.getString("AuditDecoratorPage.dialog.column.title")); //$NON-NLS-1$
		// If showProperties returns 1 for a column being created, null is returned, so the list
		// adds nothing. An existing column is returned whatever the result.
		int result = PropertiesTools.showProperties(getComponent(), ctx, true, false);
		if (result == 1) {
			if (create) {
				return null;
			}
		}
		return value;
	}

	@Override
	protected boolean pageCommit() {
		// Disabling only has an effect when a decorator was registered before.
		if (newDecorator == null) {
			if (oldDecorator != null) {
				myObject().unregisterServiceContainerDecorator(oldDecorator);
			}
		} else {
			AuditDecorator decorator = (AuditDecorator) newDecorator.getDecorator();
			// The device's id is stored, or null when no device is selected.
			IDevice device = cDevices.getValue();
			if (device == null) {
				decorator.setTimestampDevice(null);
			} else {
				decorator.setTimestampDevice(device.getId());
			}
			if (oldDecorator == null) {
				// only a newly created decorator needs to be registered
				myObject().registerServiceContainerDecorator(newDecorator);
			}
		}
		// The host has already been updated when the base commit runs.
		return super.pageCommit();
	}

	@Override
	public void setSettingsContext(ISettingsContext ctx) {
		super.setSettingsContext(ctx);
		// newDecorator is set only when the found wrapper holds a decorator. Otherwise the page
		// opens unchecked while oldDecorator is still remembered.
		oldDecorator = ServiceContainerTools.getServiceContainerDecorator(myObject(), AuditDecorator.class);
		if (oldDecorator != null && oldDecorator.getDecorator() != null) {
			newDecorator = oldDecorator;
		}
	}
}
