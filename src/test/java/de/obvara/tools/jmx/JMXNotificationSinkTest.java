package de.obvara.tools.jmx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.timer.Timer;

import org.junit.jupiter.api.Test;

class JMXNotificationSinkTest {

	@Test
	void waitingSinkConnectsAfterItsListenerIsSet() throws Exception {
		ObjectName name = new ObjectName("de.obvara.test:type=WaitingSink");
		JMXNotificationSink sink = new JMXNotificationSink();
		sink.setObjectName(name);
		// The listener is set once before and once after the sink is added to the broker.
		sink.setNotificationListener((notification, handback) -> {
		});
		JMXNotificationBroker.get().addNotificationSink(sink);
		sink.setNotificationListener((notification, handback) -> {
		});
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		// The MBean is registered only now, so the sink has to wait for the name and connect once
		// it appears.
		server.registerMBean(new Timer(), name);
		try {
			assertTrue(sink.isConnected());
		} finally {
			// The platform MBean server lasts for the whole JVM, so the sink is removed and the
			// name is unregistered even when the assertion fails.
			JMXNotificationBroker.get().removeNotificationSink(sink);
			server.unregisterMBean(name);
		}
	}
}
