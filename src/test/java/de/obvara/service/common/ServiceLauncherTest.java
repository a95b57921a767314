package de.obvara.service.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.container.StandaloneContainer;
import de.obvara.service.api.IService;
import de.obvara.service.container.CommonServiceContainer;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.ServiceContainerContext;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.service.container.ServiceContainerService;
import de.obvara.service.container.StandardServiceContainerRegistry;
import de.obvara.service.cxf.soap.SOAPServiceContainer;
import de.obvara.service.functor.FunctorBasedService;
import de.obvara.service.functor.GenericFunctorService;
import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.service.scheduler.SchedulerServiceContainer;
import de.obvara.service.scheduler.trigger.IntervalTriggerFactory;
import de.obvara.service.uls.fsm.FSMServiceContainer;
import de.obvara.service.uls.http.HTTPServiceContainer;
import de.obvara.service.uls.p9100.P9100ServiceContainer;
import de.obvara.service.uls.tcp.TCPServiceContainer;
import de.obvara.tools.cli.CLICommandline;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.web.service.server.codeexit.CodeExitServiceImpl;
import de.obvara.web.service.server.jaxw.JAXWServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Service containers defined as the console defines them (created by the factories of their types,
 * kept in the instrument "com.rentatix.service" of the user) and started by the service launcher
 * when the container of the program starts again, on loopback and free ports.
 */
class ServiceLauncherTest {

	/**
	 * Answers "UPPER:" and its text ("text", else the content of the request), which it also
	 * records.
	 */
	public static class Upper implements IFunctor<String> {

		static final BlockingQueue<String> SEEN = new LinkedBlockingQueue<>();

		@Override
		public String perform(IFunctorCall call) throws FunctorException {
			String text = ArgTools.getString(call.getArgs(), "text", null);
			Object content = call.getArgs().get("_content");
			try {
				if (text == null && content instanceof ILocator) {
					text = LocatorTools.getString((ILocator) content);
				} else if (text == null && content instanceof byte[]) {
					text = new String((byte[]) content, StandardCharsets.UTF_8);
				} else if (text == null) {
					text = String.valueOf(content);
				}
			} catch (Exception e) {
				throw new FunctorException(e);
			}
			SEEN.add(text);
			return "UPPER:" + text.toUpperCase();
		}
	}

	/**
	 * Answers the words of its text ("text") as a list.
	 */
	public static class Words implements IFunctor<java.util.List<String>> {

		@Override
		public java.util.List<String> perform(IFunctorCall call) {
			return java.util.Arrays.asList(ArgTools.getString(call.getArgs(), "text", "").split(" "));
		}
	}

	/**
	 * Counts its calls.
	 */
	public static class Tick implements IFunctor<Object> {

		static final AtomicInteger TICKS = new AtomicInteger();

		@Override
		public Object perform(IFunctorCall call) {
			return TICKS.incrementAndGet();
		}
	}

	static final String UPPER = Upper.class.getName();

	@TempDir
	static Path dir;

	static StandaloneContainer program;

	static int soapPort;

	static int jaxwsPort;

	/**
	 * A free port on the loopback interface, for the SOAP container (its endpoints are published at
	 * the port it is given).
	 */
	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Start the container of the program (as its start command does, without an application).
	 */
	static StandaloneContainer startProgram() {
		ServiceContainerRegistry.set(new StandardServiceContainerRegistry());
		StandaloneContainer container = new StandaloneContainer();
		container.setFileEnvironment(new StandardFileEnvironment(dir.toFile(), dir.resolve("profile").toFile(),
				dir.resolve("tmp").toFile(), dir.toFile()));
		container.setCommandlineArgs(new String[] { "-nolaunch" });
		container.start();
		return container;
	}

	/**
	 * Define a container as the console does: create it with the factory of its type (the class of
	 * the factory or, for a type without one, of the container), let the
	 * properties pages set it up, give it a service in its root context, register and store it.
	 */
	static <T extends CommonServiceContainer> void define(Class<?> type, String id,
			Consumer<T> properties, String path, IService service) throws Exception {
		@SuppressWarnings("unchecked")
		T container = (T) Outlet.get().lookupFactory(type.getName()).createInstance(Args.create());
		container.setPersistent(false);
		container.setContext(ServiceTools.createNewServiceContainerContext());
		container.setId(id);
		container.setAutoStart(true);
		properties.accept(container);
		// the services list page
		ServiceContainerContext context = (ServiceContainerContext) container.createServiceContainerContext();
		context.setId(IServiceContainerContext.ROOT);
		container.registerServiceContainerContext(context);
		ServiceContainerService definition = (ServiceContainerService) context.createServiceContainerService();
		definition.setPersistent(false);
		definition.setService(service);
		definition.setContext(ServiceTools.createNewServiceContainerContext());
		definition.setPath(path);
		context.registerServiceContainerService(definition);
		definition.setPersistent(true);
		ServiceTools.extensionInsertServiceContainerService(definition);
		// the console adds the container
		ServiceContainerRegistry.get().registerServiceContainer(container);
		container.setPersistent(true);
		ServiceTools.extensionInsertServiceContainer(container);
	}

	@BeforeAll
	static void defineAndRestart() throws Exception {
		soapPort = freePort();
		StandaloneContainer first = startProgram();
		try {
			define(de.obvara.service.jetty.common.JettyServiceContainerFactory.class, "sif",
					(JettyServiceContainer c) -> {
						c.setPortDefinition("0");
						c.setBindLocalhost(true);
					}, "/sif", new GenericFunctorService());
			define(de.obvara.service.jetty.common.JettyServiceContainerFactory.class, "xmlrpc",
					(JettyServiceContainer c) -> {
						c.setPortDefinition("0");
						c.setBindLocalhost(true);
						c.setProtocolServletClassName(de.obvara.service.servlet.xmlrpc.ServiceServlet.class.getName());
					}, "/rpc", new GenericFunctorService());
			define(de.obvara.service.cxf.soap.SOAPServiceContainerFactory.class, "soap",
					(SOAPServiceContainer c) -> {
						c.setHost("127.0.0.1");
						c.setPort(String.valueOf(soapPort));
					}, "/svc", new GenericFunctorService());
			define(de.obvara.service.local.container.LocalServiceContainerFactory.class, "local",
					(CommonServiceContainer c) -> {
					}, "/svc", new GenericFunctorService());
			define(de.obvara.service.uls.http.HTTPServiceContainerFactory.class, "http",
					(HTTPServiceContainer c) -> c.setPortDefinition("0"), "/",
					new GenericFunctorService());
			define(de.obvara.service.uls.tcp.TCPServiceContainerFactory.class, "tcp", (TCPServiceContainer c) -> {
				c.setPortDefinition("0");
				c.setUriPrefix("/" + UPPER);
			}, "/", new GenericFunctorService());
			define(de.obvara.service.uls.p9100.P9100ServiceContainerFactory.class, "p9100",
					(P9100ServiceContainer c) -> {
						c.setPortDefinition("0");
						c.setUriPrefix("/" + UPPER);
					}, "/", new GenericFunctorService());
			define(de.obvara.service.uls.fsm.FSMServiceContainerFactory.class, "hot", (FSMServiceContainer c) -> {
				c.setMonitorDir(dir.resolve("hot").toString());
				c.setOutputDir(dir.resolve("out").toString());
				c.setUriPrefix("/" + UPPER);
			}, "/", new GenericFunctorService());
			FunctorBasedService tick = new FunctorBasedService();
			tick.setImplementorPrototype(new Tick());
			define(SchedulerServiceContainer.class, "ticks",
					(SchedulerServiceContainer c) -> {
						IntervalTriggerFactory trigger = new IntervalTriggerFactory();
						trigger.setInterval(1);
						trigger.setUnit(de.obvara.service.scheduler.trigger.TimeUnit.SECOND);
						c.setTriggerFactory(trigger);
					}, "/", tick);
		} finally {
			first.stop();
		}
		// the JAX-WS functor service of the user: a server started with the program (a bean of
		// role "container.lifecycle") with a functor service
		jaxwsPort = freePort();
		Path jaxws = Files.createDirectories(dir.resolve("profile/instruments/jaxws"));
		Files.writeString(jaxws.resolve("instrument.xml"), "<instrument id='jaxws'><extension point='de.obvara.claptz.beans'>"
				+ "<bean id='jaxws' role='container.lifecycle' class='" + JAXWServer.class.getName()
				+ "' host='127.0.0.1' port='" + jaxwsPort + "' path='/'><services><service name='functor' url='functor'"
				+ " class='" + CodeExitServiceImpl.class.getName() + "'><method class='" + UPPER + "'/></service>"
				+ "</services></bean></extension></instrument>");
		program = startProgram();
		long end = System.currentTimeMillis() + 30000;
		for (String id : new String[] { "sif", "xmlrpc", "soap", "local", "http", "tcp", "p9100", "hot", "ticks" }) {
			while (container(id) == null || !container(id).isStarted()) {
				assertTrue(System.currentTimeMillis() < end, "container " + id + " not started");
				Thread.sleep(100);
			}
		}
	}

	@AfterAll
	static void stopProgram() {
		if (program != null) {
			program.stop();
		}
		ServiceContainerRegistry.set(new StandardServiceContainerRegistry());
		InstrumentRegistry.set(null);
		CLICommandline.set(null);
		FileEnvironment.setShared(null);
	}

	static IServiceContainerContainer container(String id) {
		return ServiceContainerRegistry.get().lookupServiceContainer(id);
	}

	static String http(String method, String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
				: connection.getErrorStream()) {
			return connection.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void functorOverHttpThroughTheSifServlet() throws Exception {
		int port = ((JettyServiceContainer) container("sif")).getCurrentPort();
		assertEquals("200 UPPER:HELLO", http("GET", "http://127.0.0.1:" + port + "/sif/" + UPPER + "?text=hello", null));
		assertEquals("200 UPPER:POSTED BODY", http("POST", "http://127.0.0.1:" + port + "/sif/" + UPPER, "posted body"));
	}

	@Test
	void failedCallThroughTheSifServletAnswersWithoutStackTrace() throws Exception {
		int port = ((JettyServiceContainer) container("sif")).getCurrentPort();
		String response = http("GET", "http://127.0.0.1:" + port + "/sif/no.such.Functor", null);
		assertTrue(response.startsWith("500 ") && !response.contains("\tat "), response);
	}

	/**
	 * A SOAP call of <code>operation</code> with the argument "text", of the functor
	 * <code>functor</code> (of the container's "callArgs"; <code>null</code> for the JAX-WS functor
	 * service).
	 */
	static String soap(String url, String namespace, String operation, String functor, String text) throws Exception {
		return http("POST", url, "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'"
				+ " xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
				+ " xmlns:t='" + namespace + "'><s:Body><t:" + operation + ">"
				+ (functor != null ? "<name>" + functor + "</name>" : "")
				+ "<args><args><name>text</name><value xsi:type='xs:string'>" + text + "</value></args></args></t:"
				+ operation + "></s:Body></s:Envelope>");
	}

	@Test
	void functorThroughXmlRpcAndSoap() throws Exception {
		int port = ((JettyServiceContainer) container("xmlrpc")).getCurrentPort();
		String response = http("POST", "http://127.0.0.1:" + port + "/rpc", "<?xml version='1.0'?><methodCall>"
				+ "<methodName>callArgs</methodName><params><param><value><string>" + UPPER + "</string></value></param>"
				+ "<param><value><struct><member><name>text</name><value><string>rpc</string></value></member></struct>"
				+ "</value></param></params></methodCall>");
		assertTrue(response.startsWith("200 ") && response.contains("<string>UPPER:RPC</string>"), response);
		// the CXF container publishes its service at its path
		String soapUrl = "http://127.0.0.1:" + soapPort + "/svc";
		assertTrue(http("GET", soapUrl + "?wsdl", null).contains("name=\"CallService\""));
		response = soap(soapUrl, "http://impl.webservice.api.rentatix.com/", "callArgs", UPPER, "soap");
		assertTrue(response.startsWith("200 ") && response.contains(">UPPER:SOAP</return>"), response);
		// a list comes back as a map of unnamed entries
		response = soap(soapUrl, "http://impl.webservice.api.rentatix.com/", "callArgs", Words.class.getName(),
				"soap list");
		assertTrue(response.startsWith("200 ") && response.matches("(?s).*<entries><value [^>]*>soap</value></entries>"
				+ "<entries><value [^>]*>list</value></entries>.*"), response);
	}

	@Test
	void jaxwsFunctorServiceAnswersTenCallsAMinuteWithoutLicence() throws Exception {
		ILicenseAccount account = LicenseEnvironment.get().getLicenseAccountGlobal("account_automation_api");
		String url = "http://127.0.0.1:" + jaxwsPort + "/functor";
		String namespace = "http://common.service.web.obvara.de/";
		// without a licence the automation account allows 10 calls a minute: the calls left in this
		// minute (or in the next, when this one ends within seconds) answer at once
		int calls = 0;
		do {
			String response = soap(url, namespace, "performArgs", null, "jaxws");
			assertTrue(response.startsWith("200 ") && response.contains(">UPPER:JAXWS</return>"), response);
			assertTrue(++calls <= 20, "calls " + calls);
		} while (account.getBalance() > 0 || account.getNextReset().isBefore(Instant.now().plusSeconds(5)));
		assertEquals(10, account.getLimit());
		assertEquals(LicensePropertyUnit.PER_MINUTE, account.getLicenseProperty().getUnit());
		// the next call waits for the end of the minute
		CompletableFuture<String> next = CompletableFuture.supplyAsync(() -> {
			try {
				return soap(url, namespace, "performArgs", null, "waited");
			} catch (Exception e) {
				return e.toString();
			}
		});
		assertThrows(TimeoutException.class, () -> next.get(2, TimeUnit.SECONDS));
		assertTrue(account.getNextReset().isAfter(Instant.now()));
	}

	@Test
	void localCallAndScheduledService() throws Exception {
		assertEquals("UPPER:LOCAL", ServiceTools.execute("local://local/svc/" + UPPER,
				Args.createNamed("text", "local"), new java.util.HashMap<>()));
		// the trigger fires each second
		int ticks = Tick.TICKS.get();
		Thread.sleep(2500);
		assertTrue(Tick.TICKS.get() >= ticks + 2, "ticks " + ticks + " -> " + Tick.TICKS.get());
	}

	@Test
	void ulsListenersHttpTcpPrintJobAndHotFolder() throws Exception {
		int httpPort = ((HTTPServiceContainer) container("http")).getCurrentPort();
		int tcpPort = ((TCPServiceContainer) container("tcp")).getCurrentPort();
		int p9100Port = ((P9100ServiceContainer) container("p9100")).getCurrentPort();
		assertEquals("200 UPPER:ULSHTTP", http("GET", "http://127.0.0.1:" + httpPort + "/" + UPPER + "?text=ulshttp", null));
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), tcpPort)) {
			socket.getOutputStream().write("tcp packet".getBytes(StandardCharsets.UTF_8));
			socket.shutdownOutput();
			assertEquals("UPPER:TCP PACKET", new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		}
		Upper.SEEN.clear();
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), p9100Port)) {
			socket.getOutputStream().write("%!PS print job".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("%!PS print job", Upper.SEEN.poll(10, java.util.concurrent.TimeUnit.SECONDS));
		Files.writeString(dir.resolve("hot/job1.txt"), "hot folder file");
		Path out = dir.resolve("out/job1.txt");
		long end = System.currentTimeMillis() + 20000;
		while (!Files.exists(out) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals("UPPER:HOT FOLDER FILE", Files.readString(out));
		assertFalse(Files.exists(dir.resolve("hot/job1.txt")));
	}
}
