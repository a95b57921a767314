/*
 * Wraps each service it is given in an inner service that builds one audit record after every
 * call, whether it completes or fails, and passes it to a table processor that writes the audit
 * log. initDecorator must run before any call. It names the processor's logger after the
 * container, builds a table type with six columns and opens the processor on that type.
 * destroyDecorator closes the processor. The processor's settings are read from and written to a
 * child element named auditLog, and view columns and the timestamp device are stored in the
 * processor.
 */
package de.obvara.security.service.audit;

import de.obvara.security.audit.TableProcessorAuditLog;
import de.obvara.service.api.IDecoratorConfig;
import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.CommonDecorator;
import de.obvara.service.common.DecoratedService;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.table.ITableColumn;
import de.obvara.tools.table.ITableRecord;
import de.obvara.tools.table.ITableType;
import de.obvara.tools.table.TableColumn;
import de.obvara.tools.table.TableProcessingException;
import de.obvara.tools.table.TableType;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.List;

/**
 * A service container decorator that writes an audit log for the service
 * invocations handled by the container.
 */
@SuppressWarnings("unchecked")
public class AuditDecorator extends CommonDecorator {

	/**
	 * Inner class, so each wrapped service reaches the outer decorator's table type, processor and
	 * cost rule.
	 */
	protected class AuditService extends DecoratedService {

		public AuditService(IService decoratedService) {
			super(decoratedService);
		}

		@Override
		protected IServiceResponse invokeAfter(IServiceRequest request, IServiceResponse response) throws ServiceException {
			try {
				// The table type is set only by initDecorator. Before that it is null, and the
				// resulting exception is caught below and logged as a warning.
				ITableRecord record = AuditDecorator.this.getTableType().createRecord();
				// "T" replaces the "?" default that createRecord puts in every new record.
				record.put(COL_SUCCESS, "T");
				// One unit per request unless a subclass overrides getServiceCost.
				record.put(COL_COST, AuditDecorator.this.getServiceCost(request));
				record.put(COL_ARGS, request.getArgs());
				record.put(COL_CONTAINER, AuditDecorator.this.getDecoratorConfig().getServiceContainer());
				// Overwrites the expression evaluator that createRecord stores under this column
				// with the decorator itself.
				record.put(COL_DECORATOR, AuditDecorator.this);
				record.put(COL_SERVICE, getDecoratedService());
				AuditDecorator.this.getAuditLogProcessor().process(record);
			} catch (Exception e) {
				Log.log(Level.WARN, AuditDecorator.this.getLabel() + " can't audit record", e); //$NON-NLS-1$
			}
			// Runs after the audit attempt, so the response passes on whether or not the record
			// was written.
			return super.invokeAfter(request, response);
		}

		@Override
		protected void invokeError(IServiceRequest request, IServiceResponse response, Throwable t) throws ServiceException {
			try {
				ITableRecord record = AuditDecorator.this.getTableType().createRecord();
				// Failed calls are recorded as "F" with cost 0, without consulting getServiceCost.
				record.put(COL_SUCCESS, "F");
				record.put(COL_COST, 0);
				record.put(COL_ARGS, request.getArgs());
				record.put(COL_CONTAINER, AuditDecorator.this.getDecoratorConfig().getServiceContainer());
				record.put(COL_DECORATOR, AuditDecorator.this);
				record.put(COL_SERVICE, getDecoratedService());
				AuditDecorator.this.getAuditLogProcessor().process(record);
			} catch (Exception e) {
				Log.log(Level.WARN, AuditDecorator.this.getLabel() + " can't audit record", e); //$NON-NLS-1$
			}
			// Called after auditing, so normal error handling continues even if the audit record
			// could not be written.
			super.invokeError(request, response, t);
		}
	}

	private static final String COL_COST = "cost";
	private static final String COL_ARGS = "args";
	private static final String COL_DECORATOR = "decorator";
	private static final String COL_CONTAINER = "container";
	private static final String COL_SERVICE = "service";
	private static final String COL_SUCCESS = "success";

	private static final String EL_AUDIT_LOG = "auditLog";

	private static final ILogger Log = PACKAGE.Log;

	private ITableType tableType;

	private TableProcessorAuditLog auditLogProcessor;

	public AuditDecorator() {
		super();
		// Created in the constructor so addViewColumn, configure and the timestamp setters work
		// before initDecorator.
		auditLogProcessor = new TableProcessorAuditLog();
	}

	public void addViewColumn(TableColumn viewColumn) {
		auditLogProcessor.addViewColumn(viewColumn);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		IElement auditLogElement = getElement().element(EL_AUDIT_LOG);
		// Reads the auditLog child element, the same element that serialize writes.
		auditLogProcessor.configure(auditLogElement);
	}

	protected IService createService(IService service) {
		return new AuditService(service);
	}

	protected ITableType createTableType() {
		// createRecord fills all six columns with defaults, so a caller that sets only some
		// columns still gets a complete record. The container column is null while no decorator
		// config exists.
		TableType tableType = new TableType() {
			@Override
			public ITableRecord createRecord() {
				ITableRecord record = super.createRecord();
				record.put(COL_SUCCESS, "?");
				record.put(COL_COST, 0);
				record.put(COL_ARGS, null);
				record.put(COL_DECORATOR, AuditDecorator.this.getExpressionEvaluator());
				record.put(COL_SERVICE, null);
				if (AuditDecorator.this.getDecoratorConfig() != null) {
					record.put(COL_CONTAINER, AuditDecorator.this.getDecoratorConfig().getServiceContainer());
				} else {
					record.put(COL_CONTAINER, null);
				}
				return record;
			}
		};
		// The id comes from the container id, or is "unknown" before a config is set.
		tableType.setId(getDefaultName());

		// Columns are added in the order success, cost, args, container, decorator, service.
		TableColumn column = new TableColumn(COL_SUCCESS);
		tableType.addColumn(column);
		column = new TableColumn(COL_COST);
		tableType.addColumn(column);
		column = new TableColumn(COL_ARGS);
		tableType.addColumn(column);
		column = new TableColumn(COL_CONTAINER);
		tableType.addColumn(column);
		column = new TableColumn(COL_DECORATOR);
		tableType.addColumn(column);
		column = new TableColumn(COL_SERVICE);
		tableType.addColumn(column);
		return tableType;
	}

	@Override
	public void destroyDecorator() throws ServiceException {
		try {
			// If closing fails, the exception is wrapped and super.destroyDecorator is not
			// reached.
			getAuditLogProcessor().close();
		} catch (TableProcessingException e) {
			throw new ServiceException(e);
		}
		super.destroyDecorator();
	}

	public TableProcessorAuditLog getAuditLogProcessor() {
		return auditLogProcessor;
	}

	/**
	 * @return The name of this decorated service container.
	 */
	protected String getDefaultName() {
		// Before initDecorator there is no config, so the name falls back to "unknown".
		if (getDecoratorConfig() == null) {
			return "unknown"; //$NON-NLS-1$
		}
		return getDecoratorConfig().getServiceContainer().getId();
	}

	protected String getLogPrefix() {
		// For a container with id "orders" this gives "service 'orders' audit log".
		return "service '" + getDefaultName() + "' audit log"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Determine the cost of a service to be logged. By default each service
	 * request is accounted @1.
	 * 
	 * @param request
	 * 
	 * @return The cost of servicing a request. To be overloaded by advanced
	 *         decorators.
	 */
	public float getServiceCost(IServiceRequest request) {
		return 1.0f;
	}

	public ITableType getTableType() {
		return tableType;
	}

	public String getTimestampDevice() {
		return getAuditLogProcessor().getTimestampDevice();
	}

	public List<ITableColumn> getViewColumns() {
		return auditLogProcessor.getViewColumns();
	}

	@Override
	public void initDecorator(IDecoratorConfig decoratorConfig) throws ServiceException {
		// super runs first so that getDefaultName below already sees the config. The table type
		// must exist before the processor is opened on it.
		super.initDecorator(decoratorConfig);
		getAuditLogProcessor().setLogger(getDefaultName());
		tableType = createTableType();
		try {
			getAuditLogProcessor().open(getTableType());
		} catch (TableProcessingException e) {
			// tableType stays set even when opening fails.
			throw new ServiceException(e);
		}
	}

	public void removeViewColumn(TableColumn viewColumn) {
		auditLogProcessor.removeViewColumn(viewColumn);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// Writes the processor's settings under a new auditLog child, the element configure reads
		// back.
		IElement auditLogElement = element.newElement(EL_AUDIT_LOG);
		getAuditLogProcessor().serialize(auditLogElement);
	}

	public void setTimestampDevice(String deviceId) {
		getAuditLogProcessor().setTimestampDevice(deviceId);
	}

}
