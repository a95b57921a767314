/*
 * Wires the core beans of the gears server: an audit trail, a file system repository and scoped
 * preferences under cloudsuite.data.dir, conversation and webhook registries, expression
 * definitions, global and user variables, security provider installers and per-page PDF renderers.
 * The audit chain starts with keystoreDeviceProvider, which waits for claptzConfig; auditSigner
 * configures that provider, and audit and then auditor each take the bean before them. Bean
 * methods that call sibling bean methods, such as repository or the variables, receive the
 * container's singleton because the class is a proxied @Configuration. The second component scan
 * registers only IAspectProvider and IAspectType implementations.
 */
package de.obvara.cloudsuite.gears.core.config;

import de.obvara.cloudsuite.flow.common.IConfigurationProvider;
import de.obvara.cloudsuite.flow.common.StaticConfigurationProvider;
import de.obvara.cloudsuite.gears.audit.Auditor;
import de.obvara.cloudsuite.gears.audit.JdbcAuditDao;
import de.obvara.cloudsuite.gears.audit.crypto.FooKeyStoreSigner;
import de.obvara.cloudsuite.gears.model.entity.principal.PrincipalContext;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.fs.FSRepositoryDao;
import de.obvara.cloudsuite.gears.repository.standard.StandardRepository;
import de.obvara.document.aspect.AspectEnvironment;
import de.obvara.document.aspect.IAspectProvider;
import de.obvara.document.aspect.IAspectType;
import de.obvara.document.aspect.document.pdf.rendering.CwtPdfRenderer;
import de.obvara.document.aspect.document.pdf.rendering.IRenderer;
import de.obvara.document.aspect.document.pdf.rendering.PdfiumPdfRenderer;
import de.obvara.document.aspect.type.rendering.RenderingParameters;
import com.rentatix.document.pdf.PDFDocument;
import de.obvara.security.certificate.provider.ICertificateProviderRegistry;
import de.obvara.security.certificate.provider.SpringCertificateProviderRegistry;
import de.obvara.security.certificate.trustrepository.DefaultTrustRepository;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.provider.ObvaraProviderInstaller;
import de.obvara.spring.listener.EagerInitializerListener;
import de.obvara.spring.preferences.SpringMappedPreferences;
import de.obvara.spring.properties.PropertySourceSubsetResolver;
import de.obvara.spring.properties.SpringPropertiesElementConfigurationProvider;
import de.obvara.spring.tools.RuntimePlaceholderConfigurer;
import de.obvara.tools.application.ApplicationComponent;
import de.obvara.tools.bean.IBeanInstallationInstruction;
import de.obvara.security.audit.v2.core.Audit;
import de.obvara.tools.conversation.IConversationRegistry;
import de.obvara.tools.conversation.impl.StandardConversationRegistry;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.crypto.bytes.StaticByteProvider;
import de.obvara.tools.expression.ExpressionDefinition;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementConfigurationProvider;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.expression.PreferencesResolver;
import de.obvara.tools.expression.VariableNamespacesResolver;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.preferences.IPreferencesFactory;
import de.obvara.tools.preferences.common.ScopedPreferencesFactory;
import de.obvara.tools.ssl.ConfigurableSslContextProvider;
import de.obvara.tools.ssl.ISslContextProvider;
import de.obvara.tools.ui.toolkit.IToolkit;
import de.obvara.tools.ui.toolkit.WebToolkit;
import de.obvara.tools.variable.Variable;
import de.obvara.tools.variable.VariableNamespace;
import de.obvara.tools.webhook.api.IWebhookRegistry;
import de.obvara.tools.webhook.impl.StandardWebhookRegistry;

import jakarta.annotation.PostConstruct;

import java.nio.charset.StandardCharsets;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScan.Filter;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Core spring configuration for cs Gears.
 */
@Configuration
@ComponentScan({
		"de.obvara.component.spring"
})
// the aspect providers and types of the viewer, each under its qualified class name (several share
// a simple name)
@ComponentScan(basePackages = { "de.obvara.document.aspect", "de.obvara.documents.aspect" }, useDefaultFilters = false,
		includeFilters = @Filter(type = FilterType.ASSIGNABLE_TYPE, classes = { IAspectProvider.class,
				IAspectType.class }), nameGenerator = FullyQualifiedAnnotationBeanNameGenerator.class)
public class GearsCoreConfig {

	// Resolves ${cloudsuite.data.dir} for the repository and preference paths;
	// resolveRequiredPlaceholders throws if the property is not set.
	@Autowired
	private ConfigurableEnvironment env;

	// Static, so Spring can create the configurer without first instantiating this configuration
	// class.
	@Bean
	public static RuntimePlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
		return new RuntimePlaceholderConfigurer();
	}

	// Falls back to false when the property is absent; init copies the value into a static
	// setting.
	@Value("${conversation.legacyIntegrationSupport:false}")
	private boolean legacyIntegrationSupport = false;

	@Bean
	public AspectEnvironment aspectEnvironment() {
		return new AspectEnvironment();
	}

	@Bean
	public JdbcAuditDao auditDao(DataSource dataSource) {
		JdbcAuditDao dao = new JdbcAuditDao();
		// Audit records are written through the application's DataSource bean.
		dao.setDataSource(dataSource);
		return dao;
	}

	/**
	 * The audit trail's seals are signed with the key in the PKCS#12 key store at
	 * "audit.keyStore.file" (else the built-in one), once the claptz container has installed the
	 * security providers and devices.
	 */
	@Bean
	public FooKeyStoreSigner auditSigner(KeystoreDeviceProvider keystoreDeviceProvider,
			@Value("${audit.keyStore.file:}") String keyStoreFile,
			@Value("${audit.keyStore.password}") String keyStorePassword,
			@Value("${audit.key.password}") String keyPassword) throws ConfigurationException {
		// the devices of the provider's "deviceProviders.keystore" section
		IElement config = ElementTools.getPathElement(ElementConfigurationProvider.get().getRootElement(),
				new String[] { "deviceProviders", keystoreDeviceProvider.getId() });
		// Without a "deviceProviders.<id>" section the provider is left unconfigured, and the
		// signer is still built.
		if (config != null) {
			keystoreDeviceProvider.configure(config);
		}
		FooKeyStoreSigner signer = new FooKeyStoreSigner();
		signer.setKeyStoreFileName(keyStoreFile);
		// Both passwords are required properties and are passed as their UTF-8 bytes, e.g.
		// "secret" becomes six bytes; the key store and the key each get their own provider.
		signer.setKeyStoreKeyProvider(new StaticByteProvider(keyStorePassword.getBytes(StandardCharsets.UTF_8)));
		signer.setKeyKeyProvider(new StaticByteProvider(keyPassword.getBytes(StandardCharsets.UTF_8)));
		return signer;
	}

	/**
	 * The key store device provider (its init registers it), once the claptz container has
	 * started.
	 */
	@Bean
	@DependsOn("claptzConfig")
	public KeystoreDeviceProvider keystoreDeviceProvider() {
		return new KeystoreDeviceProvider();
	}

	@Bean
	public Audit audit(FooKeyStoreSigner auditSigner) {
		// A fresh audit whose seals are signed by auditSigner.
		Audit audit = Audit.createNew();
		audit.setSignatureProvider(auditSigner);
		return audit;
	}

	/**
	 * Found by {@link Auditor#get()} through the service locator's Spring resolver. Its own
	 * PreDestroy closes the session (no inferred close).
	 */
	@Bean(destroyMethod = "")
	public Auditor auditor(Audit audit, JdbcAuditDao auditDao) {
		Auditor auditor = new Auditor();
		auditor.setAudit(audit);
		auditor.setAuditDao(auditDao);
		return auditor;
	}

	@Bean
	public IConversationRegistry conversationRegistry() {
		return new StandardConversationRegistry();
	}

	@Bean
	public IConfigurationProvider configurationProvider() {
		return new StaticConfigurationProvider();
	}

	@Bean
	public PrincipalContext principalContext() {
		return new PrincipalContext();
	}

	@Bean
	public IRepository repository() {
		StandardRepository repository = new StandardRepository();
		// Inside this proxied configuration the call returns the singleton repositoryDao bean, so
		// the repository and every other user of the DAO share one instance.
		repository.setRepositoryDao(repositoryDao());
		return repository;
	}

	@Bean
	public FSRepositoryDao repositoryDao() {
		FSRepositoryDao dao = new FSRepositoryDao();
		// With cloudsuite.data.dir=/srv/cs the repository lives in /srv/cs/repository.
		dao.setBaseDir(env.resolveRequiredPlaceholders("${cloudsuite.data.dir}/repository"));
		return dao;
	}

	@Bean
	public ICertificateProviderRegistry certificateProviderRegistry() {
		return new SpringCertificateProviderRegistry();
	}

	@Bean
	public EagerInitializerListener eagerInitializer() {
		return new EagerInitializerListener();
	}

	@Bean
	public SpringPropertiesElementConfigurationProvider elementAdapter() {
		return new SpringPropertiesElementConfigurationProvider();
	}

	@Bean
	public ExpressionDefinition expressionDefinitionConfig() {
		// Gets the singleton config resolver bean; "config" is the prefix under which expressions
		// reach it.
		return new ExpressionDefinition("config", expressionResolverConfig());
	}

	@Bean
	public ExpressionDefinition expressionDefinitionPreferences() {
		return new ExpressionDefinition("preferences",
				new PreferencesResolver.PreferencesResolverMain());
	}

	@Bean
	public ExpressionDefinition expressionDefinitionPreferencesRoot() {
		return new ExpressionDefinition("preferencesRoot",
				new PreferencesResolver.PreferencesResolverRoot());
	}

	@Bean
	public ExpressionDefinition expressionDefinitionVariables() {
		// The "variables" definition is the one that the values ${variables.global.company} and
		// ${variables.user.name} below go through.
		return new ExpressionDefinition("variables",
				new VariableNamespacesResolver());
	}

	@Bean
	public PropertySourceSubsetResolver expressionResolverConfig() {
		// Shared by expressionDefinitionConfig, which calls this method and so gets this
		// singleton.
		return new PropertySourceSubsetResolver("config");
	}

	@PostConstruct
	public void init() {
		// PostConstruct runs after field injection, so the flag read from
		// conversation.legacyIntegrationSupport is already set when it is copied into the static
		// ConversationServiceTools setting.
		ConversationServiceTools
				.setLegacyIntegrationSupport(legacyIntegrationSupport);
	}

	@Bean
	public LicenseProduct licenseProduct() {
		LicenseProduct product = new LicenseProduct();
		product.setId("de.obvara.cloudsuite.product.gears");
		product.setVersion(ApplicationComponent.get().getVersion());
		// Marked as the main product, the one whose authorization the application's start
		// requires; its version follows ApplicationComponent.
		product.setMain(true);
		product.setContext(this);
		return product;
	}

	// Prototype scope gives a new renderer on each lookup; because the document, page index and
	// parameters are not beans, a lookup must pass them as explicit arguments.
	@Bean
	@Scope("prototype")
	public IRenderer pdfRendererCwt(PDFDocument document, int pageIndex,
			RenderingParameters renderParams) {
		return new CwtPdfRenderer(document, pageIndex, renderParams);
	}

	@Bean
	@Scope("prototype")
	public IRenderer pdfRendererPdfium(PDFDocument document, int pageIndex,
			RenderingParameters renderParams) {
		// Same contract as pdfRendererCwt, backed by Pdfium instead.
		return new PdfiumPdfRenderer(document, pageIndex, renderParams);
	}

	@Bean
	public IPreferencesFactory preferences() {
		ScopedPreferencesFactory preferences = new ScopedPreferencesFactory();
		// The main name is also the root of the preferences paths that the variable namespaces
		// below use.
		preferences.setMainName("de.obvara.prefs.common");
		// preferencesSpring() yields the singleton bean, so the SPRING scope shares the mapped
		// preferences that are also exposed as a bean.
		preferences.registerPreferences("SPRING", preferencesSpring(), false);
		String resolved = env
				.resolveRequiredPlaceholders("${cloudsuite.data.dir}/preferences");
		ILocator scopeLocator = new FileLocator(resolved);
		// USER preferences are stored under the data dir, e.g. /srv/cs/preferences for
		// cloudsuite.data.dir=/srv/cs; the user variable namespace uses this scope.
		preferences.registerPreferenceDirectory("USER", scopeLocator, true);
		return preferences;
	}

	@Bean
	public SpringMappedPreferences preferencesSpring() {
		SpringMappedPreferences preferences = new SpringMappedPreferences();
		// Maps each preference node name to a short name, e.g. de.obvara.prefs.security.digsig to
		// digsig.
		preferences.getNameMapping().put(
				"de.obvara.prefs.security.deviceProviders",
				"deviceProviders");
		preferences.getNameMapping().put("de.obvara.prefs.security.smartcard",
				"smartcard");
		preferences.getNameMapping().put("de.obvara.prefs.security.digsig",
				"digsig");
		return preferences;
	}

	@Bean
	public IBeanInstallationInstruction providerInstallerBouncyCastle() {
		// Found by type: ClaptzConfig looks up all IBeanInstallationInstruction beans right before
		// the claptz container starts.
		return new BouncyCastleProviderInstaller();
	}

	@Bean
	public IBeanInstallationInstruction providerInstallerObvara() {
		return new ObvaraProviderInstaller();
	}

	/**
	 * Operations to be executed on application start
	 */
	@Bean
	public ApplicationRunner runnerPublish() {
		// As an ApplicationRunner it runs once the context has been refreshed, still within the
		// application's run.
		return new PublishApplicationStart();
	}

	// Primary makes this the provider that is injected when several ISslContextProvider beans
	// would match.
	@Bean
	@Primary
	public ISslContextProvider sslContextProvider() {
		return new ConfigurableSslContextProvider();
	}

	@Bean
	public IToolkit toolkit() {
		return new WebToolkit();
	}

	@Bean
	public DefaultTrustRepository trustRepository() {
		return new DefaultTrustRepository();
	}

	@Bean
	public Variable variableGlobalGreeting() {
		// Called first so that the global namespace bean exists before its variables; the proxy
		// returns the singleton rather than a second namespace.
		variableNsGlobal();
		Variable bean = new Variable();
		bean.setNamespace("global");
		bean.setName("greeting");
		// Refers to "variables.global.company", the variable defined below in this namespace.
		bean.setValue("hello, ${variables.global.company}");
		return bean;
	}

	@Bean
	public Variable variableGlobalName() {
		variableNsGlobal();
		Variable bean = new Variable();
		bean.setNamespace("global");
		bean.setName("company");
		bean.setValue("Example Corp");
		return bean;
	}

	@Bean
	public VariableNamespace variableNsGlobal() {
		VariableNamespace bean = new VariableNamespace();
		bean.setId("global");
		bean.setPreferencesName("/de.obvara.prefs.common/variables/global");
		// GLOBAL scope; the preferences name sits below the main name de.obvara.prefs.common set
		// in preferences().
		bean.setPreferencesScope("GLOBAL");
		return bean;
	}

	@Bean
	public VariableNamespace variableNsUser() {
		VariableNamespace bean = new VariableNamespace();
		bean.setId("user");
		bean.setPreferencesName("/de.obvara.prefs.common/variables/user");
		// USER is the directory-backed scope registered in preferences().
		bean.setPreferencesScope("USER");
		return bean;
	}

	@Bean
	public Variable variableUserGreeting() {
		// Same order as for the global variables: the user namespace is created first.
		variableNsUser();
		Variable bean = new Variable();
		bean.setNamespace("user");
		bean.setName("greeting");
		// Refers to the user variable "name", whose value variableUserName sets.
		bean.setValue("hello, ${variables.user.name}");
		return bean;
	}

	@Bean
	public Variable variableUserName() {
		variableNsUser();
		Variable bean = new Variable();
		bean.setNamespace("user");
		bean.setName("name");
		bean.setValue("[enter name]");
		return bean;
	}

	@Bean
	public IWebhookRegistry webhookRegistry() {
		return new StandardWebhookRegistry();
	}

}
