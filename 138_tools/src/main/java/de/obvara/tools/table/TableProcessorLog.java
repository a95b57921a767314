package de.obvara.tools.table;

import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A step that writes each record as one line to a logger (at info level): the values of the
 * columns of its type separated by ";" (byte arrays in base 64), then passes it on.
 * 
 * @param <R>
 *            the type of the result of processing a record
 */
public class TableProcessorLog<R> extends TableProcessor<R> {

	private Logger log = LoggerFactory.getLogger(TableProcessorLog.class);

	public TableProcessorLog() {
		super();
	}

	/**
	 * The line written for <code>record</code>.
	 */
	protected String format(ITableRecord record) {
		StringBuilder sb = new StringBuilder();
		ITableType type = getActiveType();
		// Before open or after close there are no columns, so the record's own string form is
		// logged.
		if (type == null) {
			return String.valueOf(record);
		}
		boolean first = true;
		for (ITableColumn column : type.getColumns()) {
			if (!first) {
				sb.append(';');
			}
			first = false;
			Object value = record.get(column.getName(), null);
			// A null value leaves its field empty, e.g. "a;;c". Byte arrays are written in base
			// 64, e.g. {1, 2, 3} as "AQID".
			if (value instanceof byte[]) {
				sb.append(Base64.getEncoder().encodeToString((byte[]) value));
			} else if (value != null) {
				sb.append(value);
			}
		}
		return sb.toString();
	}


	@Override
	public R process(ITableRecord record) throws TableProcessingException {
		// Logged before passing on, so a record appears in the log even if a later step fails on
		// it.
		log.info(format(record));
		return super.process(record);
	}

	public void setLog(Logger log) {
		this.log = log;
	}
}
