package de.obvara.tools.observation.logback;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import de.obvara.tools.message.LiteralMessage;
import de.obvara.tools.observation.api.Observation;
import de.obvara.tools.observation.impl.IncludeStatement;
import de.obvara.tools.observation.impl.RejectPredicate;
import de.obvara.tools.valueholder.INamedValue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class ObservationFilterTest {

	@Test
	void rejectedObservationDroppedAndViewApplied() {
		ListAppender<ILoggingEvent> recorded = new ListAppender<>();
		LogbackObserver observer = new LogbackObserver();
		observer.setSource(List.of("filtertest"));
		observer.setAppender(recorded);
		// The pattern is a regular expression, so the dot is escaped; it is matched against the
		// observation code.
		observer.setFilter(List.of(new RejectPredicate("${observation.code}", "sign\\.fail")));
		// Only the code and document arguments are kept in the event.
		observer.setView(new IncludeStatement("code|document"));
		observer.install();
		try {
			// sign.fail is dropped by the reject filter, so exactly one event remains.
			for (String code : new String[] { "sign.fail", "sign.ok" }) {
				Observation.builder().source("filtertest").message(LiteralMessage.create(code, "signed"))
						.put("document", "a.pdf").build().publish();
			}
			assertEquals(1, recorded.list.size());
			// Each argument of the kept event is a named value; the view must leave code and
			// document in this order.
			List<String> names = Arrays.stream(recorded.list.get(0).getArgumentArray())
					.map(value -> ((INamedValue<?>) value).getName() + "=" + ((INamedValue<?>) value).get()).toList();
			assertEquals(List.of("code=sign.ok", "document=a.pdf"), names);
		} finally {
			((ch.qos.logback.classic.Logger) LoggerFactory.getLogger("observation.filtertest"))
					.detachAndStopAllAppenders();
		}
	}

}
