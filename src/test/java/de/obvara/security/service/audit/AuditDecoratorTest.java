package de.obvara.security.service.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.service.api.IDecoratorConfig;
import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceContainer;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.functor.FunctorServiceRequest;
import de.obvara.service.functor.FunctorServiceResponse;
import de.obvara.service.functor.NoopServiceContainer;
import de.obvara.tools.functor.Args;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * The audit decorator records a signing operation in the audit log.
 */
class AuditDecoratorTest {

	/** A signing service: answers the signed document name. */
	static class SignService implements IService {

		@Override
		public Object getAttribute(Object key) {
			return null;
		}

		@Override
		public Object removeAttribute(Object key) {
			return null;
		}

		@Override
		public Object setAttribute(Object key, Object value) {
			return null;
		}

		@Override
		public void destroy() {
		}

		@Override
		public IServiceConfig getServiceConfig() {
			return null;
		}

		@Override
		public void init(IServiceConfig config) {
		}

		/**
		 * The only method with behaviour; the attribute methods store nothing and answer null.
		 */
		@Override
		public void invoke(IServiceRequest request, IServiceResponse response) {
			response.setValue("signed " + request.getArgs().get("document"));
		}
	}

	@Test
	void signingOperationIsRecordedInTheAuditLog() throws Exception {
		IServiceContainer container = new NoopServiceContainer();
		IDecoratorConfig config = new IDecoratorConfig() {
			public IServiceContainer getServiceContainer() {
				return container;
			}

			public String getId() {
				return "audit";
			}

			public String getInitParameter(String name) {
				return null;
			}

			public String[] getInitParameterNames() {
				return new String[0];
			}
		};
		// The logger name is "audit." followed by the container id. The appender is attached
		// before the decorator is initialised, so none of its records are missed.
		Logger auditLogger = (Logger) LoggerFactory.getLogger("audit." + container.getId());
		ListAppender<ILoggingEvent> appender = new ListAppender<>();
		appender.start();
		auditLogger.addAppender(appender);
		// The try makes sure the appender is detached even when an assertion fails.
		try {
			AuditDecorator decorator = new AuditDecorator();
			decorator.initDecorator(config);
			IService service = decorator.decorate(new SignService());
			FunctorServiceRequest request = new FunctorServiceRequest("sign");
			Args args = Args.create();
			args.put("document", "contract.pdf");
			request.setArgs(args);
			FunctorServiceResponse response = new FunctorServiceResponse();
			service.invoke(request, response);
			decorator.destroyDecorator();

			assertEquals("signed contract.pdf", response.getValue());
			List<String> lines = appender.list.stream().map(ILoggingEvent::getFormattedMessage)
					.collect(Collectors.toList());
			// columns: command; sequence; tick; success; cost; args; container; decorator; service; seal
			List<String[]> records = lines.stream().map(l -> l.split(";", -1)).filter(f -> f.length == 10
					&& "T".equals(f[3])).collect(Collectors.toList());
			// One invoke gives exactly one successful record. All lines are shown when the count
			// differs.
			assertEquals(1, records.size(), String.valueOf(lines));
			// The cost column of this single call reads "1.0".
			assertEquals("1.0", records.get(0)[4]);
			assertTrue(records.get(0)[5].contains("contract.pdf"), records.get(0)[5]);
			// every audit record is sealed
			assertTrue(records.get(0)[9].length() > 0);
		} finally {
			// Detaching leaves the shared logger without this appender for later tests.
			auditLogger.detachAppender(appender);
		}
	}

}
