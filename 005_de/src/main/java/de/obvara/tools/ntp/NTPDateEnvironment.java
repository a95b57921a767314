/*
 * Asks the configured NTP servers for the time on every call to now(), trying them in list order
 * and taking the first answer. Each query opens a new NTP UDP client, adding an authenticator from
 * the key map when the server has a key id, and uses the server's receive timestamp. A successful
 * query also stores the offset from the local clock; if every server then fails, local time plus
 * that offset is returned, and with no servers at all plain local time is returned. Changes in
 * availability are sent as JMX notifications through an MBean that is published on start and
 * unpublished on stop.
 */
package de.obvara.tools.ntp;

import de.obvara.tools.component.CommonStartStop;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.jmx.MBeanSupport;
import de.obvara.tools.ntp.auth.INTPAuthenticator;
import de.obvara.tools.ntp.auth.INTPKeyMap;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.net.InetAddress;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.JMException;
import javax.management.NotificationBroadcasterSupport;

import org.apache.commons.net.ntp.TimeInfo;

public class NTPDateEnvironment extends CommonDateEnvironment
		implements
			IElementConfigurable,
			IElementSerializable,
			IStartStop {
	/**
	 * Declares no attributes; setAvailable uses it only to broadcast the availability
	 * notifications.
	 */
	public class NTPDateEnvironmentMBean extends NotificationBroadcasterSupport
			implements
				NTPDateEnvironmentMBeanMBean {
	}

	public interface NTPDateEnvironmentMBeanMBean {
	}

	public static class Server {
		/**
		 * Splits on the first " key " and parses the rest as an integer. Example: "ntp1 key 7"
		 * gives name "ntp1" and key 7, while "ntp1" gives no key. A key that is not a number
		 * throws NumberFormatException.
		 */
		public static Server parse(String string) {
			Server server;

			String myString = string.trim();
			String keyClause = " key ";
			int keyPos = myString.indexOf(keyClause);
			if (keyPos < 0) {
				server = new Server(myString);
			} else {
				String name = myString.substring(0, keyPos);
				int keyId = Integer.parseInt(myString.substring(keyPos + keyClause.length()));
				server = new Server(name, keyId);
			}
			return server;
		}

		private final String name;

		/**
		 * Null means the server is queried without authentication.
		 */
		private Integer keyId;

		public Server(String name, int keyId) {
			super();
			this.name = name;
			this.keyId = keyId;
		}

		/**
		 * Create a new Server instance.
		 * 
		 */
		public Server(String name) {
			this.name = name;
		}

		/**
		 * The id of the key used for authentication, if any.
		 * 
		 * @return The key id or null
		 */
		public Integer getKeyId() {
			return keyId;
		}

		/**
		 * The host name (or ip) of the NTP server.
		 * 
		 * @return The host name (or ip)
		 */
		public String getName() {
			return name;
		}

		public void setKeyId(Integer keyId) {
			this.keyId = keyId;
		}

		@Override
		public String toString() {
			StringBuilder buffer = new StringBuilder();
			buffer.append(getName());
			if (getKeyId() != null) {
				buffer.append(" key ").append(getKeyId());
			}
			return buffer.toString();
		}
	}

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * List order is query order. Duplicates are not filtered, so a server added twice is queried
	 * twice.
	 */
	private List<Server> servers = new ArrayList<Server>();

	/**
	 * Milliseconds, applied separately to each server query.
	 */
	private int timeout = 1000;

	/**
	 * Starts as true, so the first failure sends a "time.unavailable" notification.
	 */
	private boolean available = true;

	private volatile long timeFix = 0;

	private INTPKeyMap keyMap;

	private final MBeanSupport mbeanSupport = new MBeanSupport() {
		@Override
		protected NotificationBroadcasterSupport mbeanCreate() {
			return new NTPDateEnvironmentMBean();
		}

		@Override
		protected void mbeanDeclareProperties(Hashtable<String, String> properties) {
			properties.put("type", "ntp");
		}

		@Override
		protected String mbeanGetDomain() {
			return "de.obvara.time";
		}
	};

	private final IStartStop livecycleHandler = new CommonStartStop() {

		@Override
		protected void basicStart() {
			NTPDateEnvironment.this.basicStart();
		}

		@Override
		protected void basicStop() {
			NTPDateEnvironment.this.basicStop();
		}

	};

	public void addServer(Server server) {
		servers.add(server);
		Log.info("{} added NTP server {}", this, server);
	}

	public void addServer(String description) {
		addServer(Server.parse(description));
	}

	protected void basicStart() {
		try {
			mbeanSupport.mbeanPublish();
		} catch (JMException e) {
			Log.warn("{} error publishing MBean ({})", this, ExceptionTools.getMessage(e));
		}
	}

	protected void basicStop() {
		try {
			mbeanSupport.mbeanUnpublish();
		} catch (JMException e) {
			Log.warn("{} error unpublishing MBean ({})", this, ExceptionTools.getMessage(e));
		}
	}

	public void configure(IElement element) throws ConfigurationException {
		// A missing "timeout" resets it to 1000 rather than keeping the current value. Server
		// elements without a name are skipped, and servers are appended to the existing list
		// rather than replacing it.
		setTimeout(ElementTools.getInt(element, "timeout", 1000));
		{
			for (Iterator contactIt = element.elementIterator("server"); contactIt.hasNext();) {
				IElement serverElement = (IElement) contactIt.next();
				String name = serverElement.attributeValue("name", null);
				if (name != null) {
					Server server = new Server(name);
					String keyId = ElementTools.getString(serverElement, "keyId", null);
					if (keyId != null) {
						server.setKeyId(Integer.parseInt(keyId));
					}
					addServer(server);
				}
			}
		}
		if (getServers().isEmpty()) {
			Log.log(Level.INFO, "No NTP server configured");
		}
	}

	public INTPKeyMap getKeyMap() {
		return keyMap;
	}

	public List<Server> getServers() {
		// Returns a copy, so changing the returned list does not change the configured servers.
		return new ArrayList<NTPDateEnvironment.Server>(servers);
	}

	protected TimeInfo getTimeInfo() throws IOException {
		// The first server that answers wins. An IOException moves on to the next server, but
		// runtime exceptions such as a missing key map are not caught and leave now().
		for (Server server : getServers()) {
			try {
				return getTimeInfo(server);
			} catch (IOException e) {
				if (Log.isLoggable(Level.DEBUG)) {
					Log.warn("{} error fetching time ({})", this, ExceptionTools.getMessage(e));
				} else {
					Log.warn("{} error fetching time", this, e);
				}
			}
		}
		throw new IOException("No time info acquired.");
	}

	/**
	 * A server with a key id needs a key map. A missing digest algorithm is turned into an
	 * IOException, so the caller treats it as a failure of this server and tries the next one.
	 */
	protected TimeInfo getTimeInfo(Server server) throws IOException {
		NTPUDPClient client = new NTPUDPClient();
		if (server.getKeyId() != null) {
			if (getKeyMap() == null) {
				throw new IllegalStateException("key map missing");
			}
			INTPAuthenticator authenticator;
			try {
				authenticator = getKeyMap().createAuthenticator(server.getKeyId());
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
			client.setAuthenticator(authenticator);
		}
		// The timeout is set before open so that it applies to this query.
		client.setDefaultTimeout(getTimeout());
		try {
			client.open();
			InetAddress inetAddress = InetAddress.getByName(server.getName());
			TimeInfo info = client.getTime(inetAddress);
			Log.debug("NTPTimeServer {} received time {}", server, info.getMessage().getReceiveTimeStamp().getDate());
			return info;
		} finally {
			// Closed in finally, so a failed lookup or query does not leave the socket open.
			client.close();
		}
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isStarted() {
		return livecycleHandler.isStarted();
	}

	public Date now() {
		// With no servers, every call logs a warning and returns local time without any offset.
		if (getServers().isEmpty()) {
			Log.warn("{}, no NTP servers configured, falling back to Local system time.", this);
			setAvailable(false);
			return new Date();
		}
		try {
			// Returns the server's receive timestamp as it is. Example: 12:00:00.500 received at
			// local 12:00:00.000 stores +500, and a later failure then returns local time + 500.
			Date fetchedTime = getTimeInfo().getMessage().getReceiveTimeStamp().getDate();
			setAvailable(true);
			timeFix = fetchedTime.getTime() - System.currentTimeMillis();
			return fetchedTime;
		} catch (IOException e) {
			Log.warn("{} error fetching time ({})", this, ExceptionTools.getMessage(e));
			setAvailable(false);
			return new Date(System.currentTimeMillis() + timeFix);
		}
	}

	public void serialize(IElement into) throws ElementSerializationException {
		// Records the concrete class name next to the timeout and one "server" element per server.
		into.setAttributeValue("class", getClass().getName());
		into.setAttributeValue("timeout", String.valueOf(getTimeout()));
		for (Server server : getServers()) {
			IElement element = into.newElement("server");
			element.setAttributeValue("name", server.getName());
			if (server.getKeyId() != null) {
				element.setAttributeValue("keyId", String.valueOf(server.getKeyId()));
			}
		}
	}

	protected void setAvailable(boolean available) {
		// Only a real change sends a notification, so repeated failures or successes send nothing
		// after the first.
		if (this.available == available) {
			return;
		}
		boolean oldAvailable = this.available;
		this.available = available;
		if (oldAvailable) {
			// this transition results in UNAVAILABLE
			mbeanSupport.mbeanSendNotification("time.unavailable", "network time is not available.");
		} else {
			// this transition results in AVAILABLE
			mbeanSupport.mbeanSendNotification("time.available", "Network time is available again.");
		}
	}

	public void setKeyMap(INTPKeyMap authenticatorFactory) {
		this.keyMap = authenticatorFactory;
	}

	public void setServers(List<Server> servers) {
		// Replaces the list itself; later calls to addServer append to the list passed in here.
		this.servers = servers;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void start() {
		livecycleHandler.start();
	}

	public void stop() {
		livecycleHandler.stop();
	}

	public boolean stopRequested(Set exceptionStack) {
		return livecycleHandler.stopRequested(exceptionStack);
	}

}
