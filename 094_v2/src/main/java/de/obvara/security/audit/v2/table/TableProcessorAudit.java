/*
 * Wraps each table record in an audit record that carries a command, a sequence number, a tick and
 * a seal taken from an audit session, then forwards it to the chained processor. open builds the
 * extended audit type, starts a session and sends an opening record plus an optional signature
 * record. process logs each record's joined column values and forwards the stamped record. close
 * sends a closing record plus an optional signature record, then drops the type and session.
 * Session calls and forwarding share one lock, so entries reach the chain in the order the session
 * issued them.
 */
package de.obvara.security.audit.v2.table;

import de.obvara.security.audit.v2.core.Audit;
import de.obvara.security.audit.v2.core.AuditException;
import de.obvara.security.audit.v2.core.IAuditEntry;
import de.obvara.security.audit.v2.core.IAuditSession;
import de.obvara.security.audit.v2.core.IAuditSignatureProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.table.ITableColumn;
import de.obvara.tools.table.ITableRecord;
import de.obvara.tools.table.ITableType;
import de.obvara.tools.table.TableColumn;
import de.obvara.tools.table.TableProcessingException;
import de.obvara.tools.table.TableProcessor;

import java.util.ArrayList;
import java.util.List;

public class TableProcessorAudit<R> extends TableProcessor<R> {

	/**
	 * Read-only view over a wrapped record: put is refused, but the setAudit methods write the
	 * audit columns straight into the wrapped record. The message is fixed at construction, so
	 * later changes to the wrapped record don't alter it.
	 */
	class AuditRecord implements ITableRecord {
		private final String message;

		private final ITableRecord item;

		public AuditRecord(ITableRecord item) {
			super();
			this.item = item;
			this.message = createMessage(item);
		}

		@Override
		public Object get(String path, Object defaultValue) {
			return item.get(path, defaultValue);
		}

		public char getAuditCommand() {
			// Falls back to a blank when the record holds no command; a value of another type
			// makes the cast throw ClassCastException.
			return (Character) item.get(colCommand.getName(), ' ');
		}

		public String getAuditMessage() {
			return message;
		}

		public byte[] getAuditSeal() {
			return (byte[]) item.get(colSeal.getName(), null);
		}

		public int getAuditSequenceNumber() {
			return (Integer) item.get(colSequenceNumber.getName(), 0);
		}

		public long getAuditTick() {
			return (Long) item.get(colTick.getName(), 0L);
		}

		public ITableType getType() {
			return auditType;
		}

		@Override
		public void put(String path, Object value) {
			throw new IllegalStateException();
		}

		/**
		 * Joins the active type's column values in column order with ';', each passed through
		 * StringTools.safeString; e.g. columns name and age holding "Ann" and 42 give "Ann;42".
		 */
		protected String createMessage(ITableRecord item) {
			StringBuilder sb = new StringBuilder();
			for (ITableColumn column : getActiveType().getColumns()) {
				// The separator depends on the builder's length, not on the column index, so if
				// the first values render as empty text their separators are left out.
				if (sb.length() > 0) {
					sb.append(";");
				}
				Object value = item.get(column.getName(), null);
				sb.append(StringTools.safeString(value));
			}
			return sb.toString();
		}

		public void setAuditCommand(char value) {
			item.put(colCommand.getName(), value);
		}

		public void setAuditSeal(byte[] value) {
			item.put(colSeal.getName(), value);
		}

		public void setAuditSequenceNumber(int value) {
			item.put(colSequenceNumber.getName(), value);
		}

		public void setAuditTick(long value) {
			item.put(colTick.getName(), value);
		}

	}

	/**
	 * Extends the incoming type with four audit columns while keeping its id, and every record it
	 * creates is an AuditRecord.
	 */
	class AuditType implements ITableType {

		private final ITableType baseType;

		private final List<ITableColumn> columns;

		public AuditType(ITableType type) {
			this.baseType = type;
			this.columns = createColumns();
		}

		@Override
		public ITableRecord createRecord() {
			ITableRecord tableRecord = baseType.createRecord();
			return new AuditRecord(tableRecord);
		}

		@Override
		public List<ITableColumn> getColumns() {
			return columns;
		}

		@Override
		public String getId() {
			return baseType.getId();
		}

		/**
		 * The order is command, sequence number, tick, the base columns, then seal; base columns a
		 * and b give auditCommand, auditSequenceNumber, auditTick, a, b, auditSeal. The list is
		 * built once in the constructor, so later column changes on the base type are not
		 * reflected.
		 */
		protected List<ITableColumn> createColumns() {
			List<ITableColumn> tmpColumns = new ArrayList<ITableColumn>();
			tmpColumns.add(colCommand);
			tmpColumns.add(colSequenceNumber);
			tmpColumns.add(colTick);
			tmpColumns.addAll(baseType.getColumns());
			tmpColumns.add(colSeal);
			return tmpColumns;
		}

	}

	/**
	 * Passed to the audit as its heartbeat interval.
	 */
	private static final int DELAY = 1;

	private final TableColumn colTick;
	private final TableColumn colSequenceNumber;
	private final TableColumn colCommand;
	private final TableColumn colSeal;

	private IAuditSession auditSession;
	private Audit audit;

	private AuditType auditType;

	/**
	 * Held around each session call together with the forwarding of its record.
	 */
	private final Object lock = new Object();

	/**
	 * Each instance gets its own new Audit; a different one can be supplied through setAudit.
	 */
	public TableProcessorAudit() {
		super();
		this.colCommand = new TableColumn("auditCommand");
		this.colTick = new TableColumn("auditTick");
		this.colSequenceNumber = new TableColumn("auditSequenceNumber");
		this.colSeal = new TableColumn("auditSeal");
		Audit tmpAudit = Audit.createNew();
		tmpAudit.setHeartbeatInterval(DELAY);
		setAudit(tmpAudit);
	}

	@Override
	public void close() throws TableProcessingException {
		try {
			synchronized (lock) {
				AuditRecord auditRecord = createCloseRecord();
				getChainedProcessor().process(auditRecord);
				ITableRecord signatureRecord = createSignatureRecord();
				if (signatureRecord != null) {
					getChainedProcessor().process(signatureRecord);
				}
			}
			// Cleared only after both records were forwarded; if the session or the chain throws,
			// type and session stay set and super.close is not reached.
			auditType = null;
			setSession(null);
		} catch (AuditException e) {
			throw new TableProcessingException(e);
		}
		super.close();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		IElement elAudit = element.element("audit");
		if (elAudit != null) {
			getAudit().configure(elAudit);
		}
	}

	protected AuditRecord createCloseRecord() throws TableProcessingException,
			AuditException {
		IAuditEntry entry = getAuditSession().close();
		// The cast holds because AuditType.createRecord always returns an AuditRecord.
		AuditRecord auditRecord = (AuditRecord) getAuditType().createRecord();
		auditRecord.setAuditCommand(entry.getAuditCommand());
		auditRecord.setAuditSeal(entry.getAuditSeal());
		auditRecord.setAuditSequenceNumber(entry.getAuditSequenceNumber());
		auditRecord.setAuditTick(entry.getAuditTick());
		return auditRecord;
	}

	protected AuditRecord createFirstRecord() throws TableProcessingException,
			AuditException {
		IAuditEntry entry = getAuditSession().open();
		AuditRecord auditRecord = (AuditRecord) getAuditType().createRecord();
		auditRecord.setAuditCommand(entry.getAuditCommand());
		auditRecord.setAuditSeal(entry.getAuditSeal());
		auditRecord.setAuditSequenceNumber(entry.getAuditSequenceNumber());
		auditRecord.setAuditTick(entry.getAuditTick());
		return auditRecord;
	}

	protected AuditRecord createSignatureRecord()
			throws TableProcessingException, AuditException {
		// A null entry means the session has no signature to emit, and callers then forward
		// nothing extra.
		IAuditEntry entry = getAuditSession().sign();
		if (entry != null) {
			AuditRecord auditRecord = (AuditRecord) getAuditType()
					.createRecord();
			auditRecord.setAuditCommand(entry.getAuditCommand());
			auditRecord.setAuditSeal(entry.getAuditSeal());
			auditRecord.setAuditSequenceNumber(entry.getAuditSequenceNumber());
			auditRecord.setAuditTick(entry.getAuditTick());
			return auditRecord;
		} else {
			return null;
		}
	}

	protected Audit getAudit() {
		return audit;
	}

	protected IAuditSession getAuditSession() {
		return auditSession;
	}

	public AuditType getAuditType() {
		return auditType;
	}

	/**
	 * Offers the extended audit type as the chained type, so it is null before open and after
	 * close.
	 */
	protected ITableType getChainedType() {
		return auditType;
	}

	public IAuditSignatureProvider getSignatureProvider() {
		return getAudit().getSignatureProvider();
	}

	@Override
	public void open(ITableType type) throws TableProcessingException {
		try {
			// Type and session must exist before createFirstRecord, which uses both.
			auditType = new AuditType(type);
			setSession(getAudit().createSession());
			super.open(type);
			synchronized (lock) {
				ITableRecord firstRecord = createFirstRecord();
				getChainedProcessor().process(firstRecord);
				ITableRecord signatureRecord = createSignatureRecord();
				if (signatureRecord != null) {
					getChainedProcessor().process(signatureRecord);
				}
			}
		} catch (Exception e) {
			// Every failure, checked or unchecked, leaves wrapped in TableProcessingException.
			throw new TableProcessingException(e);
		}
	}

	@Override
	public R process(ITableRecord tableRecord) throws TableProcessingException {
		try {
			Object result;
			synchronized (lock) {
				// The message is built from the incoming record before the setters below write the
				// audit columns into that same record.
				AuditRecord auditRecord = new AuditRecord(tableRecord);
				IAuditEntry entry = getAuditSession().log(
						auditRecord.getAuditMessage());
				auditRecord.setAuditCommand(entry.getAuditCommand());
				auditRecord.setAuditSeal(entry.getAuditSeal());
				auditRecord.setAuditSequenceNumber(entry
						.getAuditSequenceNumber());
				auditRecord.setAuditTick(entry.getAuditTick());
				result = getChainedProcessor().process(auditRecord);
			}
			// Unchecked cast of whatever the chained processor returned.
			return (R) result;
		} catch (Exception e) {
			throw new TableProcessingException(e);
		}
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		IElement elAudit = element.newElementMapped("audit");
		getAudit().serialize(elAudit);
	}

	protected void setAudit(Audit audit) {
		this.audit = audit;
	}

	protected void setSession(IAuditSession session) {
		this.auditSession = session;
	}

	public void setSignatureProvider(IAuditSignatureProvider provider) {
		getAudit().setSignatureProvider(provider);
	}

}
