/*
 * Bundles a view, an audit and a log processor into a fixed chain in which the view processor
 * forwards to the audit processor, and the audit processor forwards to the log processor. open,
 * process and close reach that chain through the view processor. configure and serialize split
 * their element into view, audit and log children, one per stage. The logger name picks the SLF4J
 * logger that the log stage writes to, and it is re-applied whenever it changes.
 */
package de.obvara.security.audit.v2.table;

import de.obvara.security.audit.v2.core.IAuditSignatureProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.table.ITableColumn;
import de.obvara.tools.table.ITableRecord;
import de.obvara.tools.table.ITableType;
import de.obvara.tools.table.TableColumn;
import de.obvara.tools.table.TableProcessingException;
import de.obvara.tools.table.TableProcessor;
import de.obvara.tools.table.TableProcessorLog;
import de.obvara.tools.table.TableProcessorView;

import java.util.List;

import org.slf4j.LoggerFactory;

public class TableProcessorAuditLog<R> extends TableProcessor<R> {

	protected static final String ATTR_LOGGER = "logger";

	private TableProcessorView<ITableRecord> tableProcessorView;

	private TableProcessorAudit<ITableRecord> tableProcessorAudit;

	private TableProcessorLog<ITableRecord> tableProcessorLog;

	private String logger = "audit.common";

	public TableProcessorAuditLog() {
		this.tableProcessorView = new TableProcessorView<ITableRecord>();
		this.tableProcessorAudit = new TableProcessorAudit<ITableRecord>();
		this.tableProcessorLog = new TableProcessorLog<ITableRecord>();
		// With the default name the logger is "audit.audit.common", because the prefix is added to
		// a name that already starts with "audit.".
		tableProcessorLog.setLog(LoggerFactory.getLogger("audit." + getLogger()));
		// Wiring from the back gives the chain view, audit, log.
		tableProcessorAudit.setChainedProcessor(tableProcessorLog);
		tableProcessorView.setChainedProcessor(tableProcessorAudit);
	}

	public void addViewColumn(TableColumn column) {
		// Edits the column list of the view stage's type in place.
		tableProcessorView.getViewType().addColumn(column);
	}

	@Override
	public void close() throws TableProcessingException {
		// The view stage is closed before this processor's own close, the reverse of open.
		getTableProcessorView().close();
		super.close();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// A missing logger attribute keeps the current logger name.
		setLogger(element.attributeValue(ATTR_LOGGER, getLogger()));
		// Each child element is optional; a missing one leaves that stage's settings unchanged.
		IElement elView = element.element("view");
		if (elView != null) {
			getTableProcessorView().configure(elView);
		}
		IElement elAudit = element.element("audit");
		if (elAudit != null) {
			getTableProcessorAudit().configure(elAudit);
		}
		IElement elLog = element.element("log");
		if (elLog != null) {
			getTableProcessorLog().configure(elLog);
		}
	}

	public String getLogger() {
		return logger;
	}

	public IAuditSignatureProvider getSignatureProvider() {
		return getTableProcessorAudit().getSignatureProvider();
	}

	/**
	 * @return the tableProcessorAudit
	 */
	public TableProcessorAudit<ITableRecord> getTableProcessorAudit() {
		return tableProcessorAudit;
	}

	/**
	 * @return the tableProcessorLog
	 */
	public TableProcessorLog<ITableRecord> getTableProcessorLog() {
		return tableProcessorLog;
	}

	/**
	 * @return the tableProcessorView
	 */
	public TableProcessorView<ITableRecord> getTableProcessorView() {
		return tableProcessorView;
	}

	public List<ITableColumn> getViewColumns() {
		return tableProcessorView.getViewType().getColumns();
	}

	@Override
	public void open(final ITableType type) throws TableProcessingException {
		super.open(type);
		// This processor opens itself first and then the view stage.
		getTableProcessorView().open(type);
	}

	@Override
	public R process(final ITableRecord item) throws TableProcessingException {
		// The view's result, not the original item, is what this processor's own process receives.
		ITableRecord tableRecord = getTableProcessorView().process(item);
		return super.process(tableRecord);
	}

	public void removeViewColumn(TableColumn column) {
		tableProcessorView.getViewType().removeColumn(column);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// Unlike configure, all three child elements are always written, even for stages left at
		// their defaults.
		element.setAttributeValue(ATTR_LOGGER, getLogger());
		IElement elView = element.newElementMapped("view");
		getTableProcessorView().serialize(elView);
		IElement elAudit = element.newElementMapped("audit");
		getTableProcessorAudit().serialize(elAudit);
		IElement elLog = element.newElementMapped("log");
		getTableProcessorLog().serialize(elLog);
	}

	public void setLogger(String loggerName) {
		this.logger = loggerName;
		// Replaces the log stage's logger on every call, adding the "audit." prefix; e.g. "orders"
		// gives "audit.orders".
		getTableProcessorLog().setLog(LoggerFactory.getLogger("audit." + getLogger()));
	}

	public void setSignatureProvider(IAuditSignatureProvider provider) {
		getTableProcessorAudit().setSignatureProvider(provider);
	}

}
