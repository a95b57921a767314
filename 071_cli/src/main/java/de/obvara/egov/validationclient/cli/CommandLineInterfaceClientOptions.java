/*
 * Parses the validation client's command line in two passes. First, a ConfigOptions instance picks
 * up only -i and loads the mandator, validator URL and proxy from a properties file. Second, a
 * picocli pass fills the option fields of this class. The getters for mandator, URL and proxy
 * return the config file's value when it has one, and fall back to the command-line value
 * otherwise. After parsing, validate enforces cross-option rules that the annotations cannot
 * express, throwing picocli ParameterExceptions; buildFromArgs runs these steps in this order.
 */
package de.obvara.egov.validationclient.cli;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.MissingParameterException;
import picocli.CommandLine.MutuallyExclusiveArgsException;
import picocli.CommandLine.Option;
import picocli.CommandLine.ParameterException;

@Command(name = "validate", separator = " ")
public class CommandLineInterfaceClientOptions {

	// accepts the -i option; the config file itself is read by ConfigOptions
	@Option(names = { "-i", "--config" }, paramLabel = "<filename>", description = "Name of configfile to use.")
	private String configIgnore;

	/**
	 * Target of the first parse pass. It declares only the -i option, so its fields stay null
	 * unless a config file is given and contains the matching keys.
	 */
	private static class ConfigOptions {

		private String mandator;

		private OptionProxy proxy;

		private String url;

		public String getMandator() {
			return mandator;
		}

		public OptionProxy getProxy() {
			return proxy;
		}

		public String getValidatorUrl() {
			return url;
		}

		// will be called by picocli for the -i parsing
		@Option(names = { "-i", "--config" })
		private void setConfig(String filename) throws IOException {
			// Create Properties-Object.
			Properties config = new Properties();
			// Create InputStream object for the filepath
			try (InputStream stream = new FileInputStream(filename)) { 
				// Properties.load reads plain key=value lines from the stream. A missing file
				// makes the FileInputStream constructor throw FileNotFoundException before
				// anything is loaded.
				config.load(stream);	
			}
			
			// Retrieve all options from the configfile
			this.mandator = config.getProperty("mandator");
			// A key absent from the file yields null, which the outer getters treat as "use the
			// command-line value".
			this.url = config.getProperty("validator_url");
			String proxyHost = config.getProperty("proxy_host");
			String proxyPort = config.getProperty("proxy_port");

			// Check, if all options for the proxy are given. If so, create the proxy option.
			if (proxyHost != null && proxyPort != null) {
				// Both keys are needed; with only one of them the proxy stays null. A non-numeric
				// proxy_port makes parseInt throw NumberFormatException.
				this.proxy = new OptionProxy(proxyHost, Integer.parseInt(proxyPort));
			}
		}

	}

	/**
	 * Runs both parse passes over the same args and then the cross-option checks. Any rule
	 * violation surfaces as a picocli ParameterException or subclass instead of a returned object.
	 */
	public static CommandLineInterfaceClientOptions buildFromArgs(String[] args) {
		//	 pre-parse command line arguments to get the config-file
		ConfigOptions configOptions = new ConfigOptions();
		CommandLine clConfig = new CommandLine(configOptions);
		// Unmatched arguments must be allowed here because ConfigOptions knows only -i; without
		// this the first pass would reject every other option. Overwriting is allowed so that a
		// repeated -i does not fail, and the setter runs once for each occurrence.
		clConfig.setOverwrittenOptionsAllowed(true);
		clConfig.setUnmatchedArgumentsAllowed(true);
		clConfig.parseArgs(args);

		// final parse after config has been loaded (config values take precedence over command line opts)
		CommandLineInterfaceClientOptions options = new CommandLineInterfaceClientOptions();
		// Must be attached before validate runs, because validate reads the URL and mandator
		// through getters that consult the config values.
		options.setConfigOptions(configOptions);
		CommandLine cl = new CommandLine(options);
		cl.setOverwrittenOptionsAllowed(true);
		// This pass does not allow unmatched arguments, so an unknown option is rejected here. -i
		// is accepted through the configIgnore field, and the file is not read again.
		cl.parseArgs(args);

		// check the parsed options
		options.validate(cl);

		return options;
	}

	@Option(names = { "-b",
			"--batch-input-dir" }, paramLabel = "<dir>", description = "Path to the directory containing the files to be validated. The option -b is mutually exclusive with -f.")
	private String batchInputDir;

	@Option(names = { "-E",
			"--cert" }, converter = OptionCertificate.OptionCertificateConverter.class, paramLabel = "<certificate[:password]>", description = "File name and optional password to use for client certificate authentication. "
					+ "Supported file types are PKCS12 and JKS.")
	private OptionCertificate certificate;

	// The lang option is not in the config file.
	// If no language is given, German is used by default.
	@Option(names = { "-l",
			"--lang" }, defaultValue = "de", description = "get pdf report in the given language, supported codes: de, fr, it, en. This is an optional parameter, if omitted de is used.")
	private OptionLang lang;

	@Option(names = { "-m", "--mandator" }, description = "mandator to use, e.g. Qualified, FullQualified, Strafregisterauszug, or BAKOM (Can also be defined in config file)")
	private String mandator;

	@Option(names = { "-rs",
			"--outputstyle" }, paramLabel = "<style>", description = "Defines the style of the generated pdf report, either a container with a report per signature or one report for all."
					+ "The valid options are: -rs single or -rs container."
					+ " The option can be omitted, default is single mode."
					+ " This option is not supported with --batch-input-dir.")
	private String outputstyle;

	@Option(names = { "-pw", "--password" }, description = "password for the basic authentication")
	private String password;

	@Option(names = { "-f",
			"--pdffile" }, paramLabel = "<filename>", description = "File to validate. The option -f is mutually exclusive with -b.")
	private String pdffile;

	@Option(names = { "-p",
			"--proxy" }, converter = OptionProxy.OptionProxyConverter.class, paramLabel = "<proxyhost:proxyport:proxyuser:proxypass>", description = "HTTP Proxy host and port to use for accessing the validation webservice. If not present, the Java System Properties are checked. "
					+ "For authentication use the format proxy:port:user:password")
	private OptionProxy proxy;

	@Option(names = { "-o",
			"--report" }, paramLabel = "<filename>", description = "When -f is used, a PDF report will be saved at the given name.\n"
					+ "When -b is used, a batch report and a report for each file will be generated and packaged into a ZIP file.\n"
					+ "The ZIP will be saved at the given name. The batch report will be named \"batch_report.pdf\"\n"
					+ "The report for each file will be named after the validated document + \"_report.pdf\"\n"
					+ "Example:\n"
					+ "-o C:\\tmp\\example_report.zip\n"
					+ "-> C:\\tmp\\example_report.zip (contains batch_report.pdf and per-file reports)")
	private String report;

	@Option(names = { "-s",
			"--signature" }, paramLabel = "<signaturename>", description = "Name of a signature to check in this pdf file (e.g. Signature1). Mutually exclusive with -c when using -f. This option is not supported with --batch-input-dir.")
	private String signature;

	@Option(names = { "-c",
			"--container-check" }, description = "Container check, validates all signatures in the pdf file. The option -c is mutually exclusive with -s when using -f. "
					+ "This option is not supported with -b.")
	private boolean containerCheck;

	// The unsigned option is not in the config file.
	// If there is no value in the command line, the value is false.
	@Option(names = { "-e", "--unsigned" }, description = "Generate report even for unsigned files")
	private boolean unsigned;

	@Option(names = { "-u", "--url" }, description = "URL of the validation webservice. (Can also be defined in config file)")
	private String url;

	@Option(names = { "-un", "--username" }, description = "username for the basic authentication")
	private String username;

	@Option(names = { "-sun", "--serviceusername" }, description = "name of the user requesting the validation")
	private String serviceUserName;

	@Option(names = { "-suo", "--serviceuserorganization" }, description = "organization of the user requesting the validation")
	private String serviceUserOrganization;

	/**
	 * If set to true, the json-objects of the request and response will be logged.
	 */
	@Option(names = { "-d", "--dump" }, description = "Logs the JSON object of the request and response.")
	private boolean dump;

	@Option(names = "-list", description = "List digital signatures of given PDF file (is not supported with --batch-input-dir).")
	private boolean list;

	public String getBatchInputDir() {
		return batchInputDir;
	}

	public OptionCertificate getCertificate() {
		return certificate;
	}

	public OptionLang getLang() {
		return lang;
	}

	/**
	 * The config file value wins over -m. For example, mandator=Qualified in the file with -m
	 * BAKOM on the command line returns Qualified. The null check covers instances whose config
	 * was never set.
	 */
	public String getMandator() {
		if (configOptions != null) {
			var configMandator = configOptions.getMandator();
			if (configMandator != null) {
				return configMandator;
			}
		}
		return mandator;
	}

	public String getOutputstyle() {
		return outputstyle;
	}

	public String getPassword() {
		return password;
	}

	public String getPdffile() {
		return pdffile;
	}

	/**
	 * Same precedence as getMandator: a proxy built from proxy_host and proxy_port replaces any -p
	 * value.
	 */
	public OptionProxy getProxy() {
		if (configOptions != null) {
			var configProxy = configOptions.getProxy();
			if (configProxy != null) {
				return configProxy;
			}
		}
		return proxy;
	}

	public String getReport() {
		return report;
	}

	public String getServiceUserName() {
		return serviceUserName;
	}

	public String getServiceUserOrganization() {
		return serviceUserOrganization;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * A validator_url from the config file overrides -u.
	 */
	public String getUrl() {
		if (configOptions != null) {
			var configUrl = configOptions.getValidatorUrl();
			if (configUrl != null) {
				return configUrl;
			}
		}
		return url;
	}

	public String getUsername() {
		return username;
	}

	public boolean isContainerCheck() {
		return containerCheck;
	}

	public boolean isDump() {
		return dump;
	}

	protected boolean isList() {
		return list;
	}

	public boolean isUnsigned() {
		return unsigned;
	}

	protected void setConfigOptions(ConfigOptions configOptions) {
		this.configOptions = configOptions;
	}

	/**
	 * Set by buildFromArgs from the first parse pass; it is null only when setConfigOptions was
	 * not called.
	 */
	private ConfigOptions configOptions;

	/**
	 * The checks run in a fixed order and the first failing rule throws: URL, then mandator, then
	 * the -list branch, then the -f/-b choice, then the per-mode restrictions.
	 */
	private void validate(CommandLine cl) throws ParameterException {
		var spec = cl.getCommandSpec();
		// OptionSpec objects are looked up so that MissingParameterException can name the options
		// concerned.
		var optU = spec.findOption("-u");
		var optM = spec.findOption("-m");
		var optF = spec.findOption("-f");
		var optB = spec.findOption("-b");
		var optC = spec.findOption("-c");
		var optS = spec.findOption("-s");

		// Goes through the getter, so a validator_url in the config file satisfies this check even
		// without -u.
		if (getUrl() == null) {
			throw new MissingParameterException(cl, List.of(optU), "Missing required option: '-u/--url'");
		}

		// -list needs no mandator, but it still needs a URL because the URL check above runs
		// first.
		if (!isList() && getMandator() == null) {
			throw new MissingParameterException(cl, List.of(optM), "Missing required option: '-m/--mandator'");
		}

		if (isList()) {
			if (pdffile == null) {
				throw new MissingParameterException(cl, List.of(optF), "Option '-f/--pdffile' is required when using '-list'.");
			}
			if (batchInputDir != null) {
				throw new MutuallyExclusiveArgsException(cl, "Options '-list' and '-b/--batch-input-dir' are mutually exclusive.");
			}
			// Listing returns early, so the -c, -s, -rs and single/batch rules below are not
			// applied to it.
			return;
		}

		boolean hasFile = pdffile != null;
		boolean hasBatch = batchInputDir != null;

		if (hasFile && hasBatch) {
			throw new MutuallyExclusiveArgsException(cl, "Options '-f/--pdffile' and '-b/--batch-input-dir' are mutually exclusive.");
		}
		// Example: -u and -m given, but neither -f nor -b, fails here.
		if (!hasFile && !hasBatch) {
			throw new MissingParameterException(
					cl,
					List.of(optF, optB),
					"Exactly one of '-f/--pdffile' or '-b/--batch-input-dir' must be provided."
					);
		}
		boolean hasC = containerCheck;
		boolean hasS = signature != null;
		boolean hasOutputstyle = outputstyle != null;

		// with --batch-input-dir, -c/-s/-rs are not allowed
		if (hasBatch) {
			// In batch mode the per-signature and style options are rejected. Each one is checked
			// separately, so the message names the first one found, in the order -c, -s, -rs.
			if (hasC) {
				throw new ParameterException(cl, "Option '-c/--container-check' is not allowed when using '-b/--batch-input-dir'.");
			}
			if (hasS) {
				throw new ParameterException(cl, "Option '-s/--signature' is not allowed when using '-b/--batch-input-dir'.");
			}
			if (hasOutputstyle) {
				throw new ParameterException(cl, "Option '-rs/--outputstyle' is not allowed when using '-b/--batch-input-dir'.");
			}
		}

		// with -f: exactly one of -c or -s must be provided and they are mutually exclusive
		if (hasFile) {
			// Example: -f a.pdf -c -s Signature1 fails here, while -f a.pdf alone fails on the
			// next check.
			if (hasC && hasS) {
				throw new MutuallyExclusiveArgsException(cl, "Options '-c/--container-check' and '-s/--signature' are mutually exclusive when using '-f/--pdffile'.");
			}
			if (!hasC && !hasS) {
				throw new MissingParameterException(cl, List.of(optC, optS), "Exactly one of '-c/--container-check' or '-s/--signature' must be provided when using '-f/--pdffile'.");
			}
		}
	}
}
