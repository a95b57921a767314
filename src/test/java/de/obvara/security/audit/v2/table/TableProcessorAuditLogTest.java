package de.obvara.security.audit.v2.table;

import static org.junit.jupiter.api.Assertions.assertFalse;

import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.table.TableColumn;
import de.obvara.tools.table.TableType;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * An audit log processor with its own logger, serialized and loaded again.
 */
class TableProcessorAuditLogTest {

	@Test
	void reloadedProcessorWritesToItsConfiguredLogger() throws Exception {
		TableProcessorAuditLog<Object> written = new TableProcessorAuditLog<>();
		written.setLogger("payments");
		IElement element = ElementTools.parseElement("<auditLog/>");
		written.serialize(element);

		Logger logger = (Logger) LoggerFactory.getLogger("audit.payments");
		ListAppender<ILoggingEvent> appender = new ListAppender<>();
		appender.start();
		logger.addAppender(appender);
		try {
			TableProcessorAuditLog<Object> loaded = new TableProcessorAuditLog<>();
			loaded.configure(element);
			TableType type = new TableType();
			type.setId("payments");
			type.addColumn(new TableColumn("amount"));
			loaded.open(type);
			loaded.close();
			assertFalse(appender.list.isEmpty());
		} finally {
			logger.detachAppender(appender);
		}
	}
}
