/*
 * Downloads a trusted list over HTTP, parses it, and saves it into a target directory under a name
 * built from a template. Each saved list is recorded as a TrustedListReference in a list that is
 * passed through every recursive call. When referenced downloading is on, the pointers inside each
 * list are followed recursively, and the shared list is used to skip URLs already fetched. Callers
 * must set the location and the target directory before calling download. main shows the setup
 * order: register the crypto provider and the SSL providers, configure the downloader, then
 * download.
 */
package de.obvara.security.tl.tools;

import de.obvara.security.tl.ITrustedListPointer;
import de.obvara.security.tl.impl.TrustedList;
import de.obvara.security.tl.manager.TrustedListReference;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.expression.DynamicArgsResolver;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.ssl.ConfigurableSslContextProvider;
import de.obvara.tools.ssl.ConfigurableTrustManagerProvider;
import de.obvara.tools.ssl.ISslContextProvider;
import de.obvara.tools.ssl.ITrustManagerProvider;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the commandline tool implementation that performs a unified download of the
 * main TSL located at <code>location</code> to the target directory.
 * 
 * If <code>downloadReferenced</code> option is set true, it also downloads all
 * referenced TSLs.
 * 
 */
public class TSLDownloader {

	private static final Logger Log = LoggerFactory
			.getLogger(TSLDownloader.class);

	/**
	 * Registers BouncyCastle and the SSL providers, then downloads the main list and every list it
	 * references into the directory "work". An IOException from the main list is only logged, so
	 * the process does not fail on it.
	 */
	public static void main(String[] args) {
		// configure crypto provider manually !!
		Security.addProvider(new BouncyCastleProvider());
		setupSSLTrustAll();
		TSLDownloader downloader = new TSLDownloader();
		downloader.setTargetDirectory(new FileLocator(new File("work")));
		downloader
				.setLocation("https://ec.europa.eu/information_society/policy/esignature/trusted-list/tl-mp.xml");
		downloader.setDownloadReferenced(true);
		try {
			downloader.download();
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
		}
	}

	/**
	 * Puts an SSL context provider and a trust manager provider into the locator returned by
	 * ServiceLocator.get(), replacing any providers already registered under these interface keys.
	 */
	public static void setupSSLTrustAll() {
		ServiceLocator.get().put(
				ISslContextProvider.class,
				// no real life code, we need to trust all certificates here to
				// access TSLs on protected sites
				new ConfigurableSslContextProvider());
		ServiceLocator.get().put(ITrustManagerProvider.class,
				// no real life code, we need to trust all certificates here to
				// access TSLs on protected sites
				ConfigurableTrustManagerProvider.createGullible());
	}

	// the main TSL url
	private String location;

	// the target base directory
	private ILocator targetDirectory;

	// flag, if referenced TSLs should be downloaded as well
	private boolean downloadReferenced;

	// the template to be used to store downloaded TSLs. Multiple downloaded TSLs
	// may result in same filename, keep this in mind for custom templates
	private String fileNameTemplate = "${tsl.territory} - ${tsl.operatorName}.xml";

	/**
	 * Stays null until getEvaluator first builds it.
	 */
	private IStringEvaluator evaluator;

	/**
	 * Linear scan using exact string equality, so URLs that differ only in case or by a trailing
	 * slash count as different and are both downloaded.
	 */
	protected boolean contains(List<TrustedListReference> downloaded, String url) {
		Optional<TrustedListReference> contained = downloaded.stream()
				.filter(ref -> ref.getUrl().equals(url)).findAny();
		return contained.isPresent();
	}

	/**
	 * Evaluates the template with two args, "tsl" (the parsed list) and "collision", then trims
	 * the path and replaces slash and backslash with underscores. For example, the replace step
	 * turns "X - A/B.xml" into "X - A_B.xml". The default template does not use "collision", so
	 * with it a retry returns the same name.
	 */
	protected String createFileName(TrustedList tsl, boolean collision)
			throws EvaluationException {
		IArgs args = Args.create();
		args.put("tsl", tsl);
		args.put("collision", collision);
		// The cast requires the template to evaluate to a String; any other result type throws
		// ClassCastException.
		String targetName = (String) getEvaluator().evaluate(
				getFileNameTemplate(), args);
		targetName = FileTools.trimPath(targetName);
		// replace illegal path chars
		targetName = targetName.replaceAll("[\\\\\\/]", "_");
		return targetName;
	}

	/**
	 * Starts from an empty list and returns the references in save order, with the main list
	 * first.
	 */
	public List<TrustedListReference> download() throws IOException {
		List<TrustedListReference> downloaded = new ArrayList<TrustedListReference>();
		download(downloaded);
		return downloaded;
	}

	/**
	 * Appends to the caller's list. URLs already in it are skipped when they appear as pointers,
	 * but the main location is always downloaded.
	 */
	public void download(List<TrustedListReference> downloaded)
			throws IOException {
		downloadAndSave(getLocation(), isDownloadReferenced(), downloaded);
	}

	/**
	 * Fetches the digest and the list, names and saves the list, records it, and then follows its
	 * pointers. Failures of the main download, of parsing or of naming propagate as IOException.
	 */
	protected TrustedList downloadAndSave(String url,
			boolean downloadReferenced, List<TrustedListReference> downloaded)
			throws IOException {
		TSLRemoteTarget tslTarget = new TSLRemoteTarget(url);
		Log.info("Downloading digest for " + url);
		// The digest is only logged and is never compared with the downloaded data, and a null
		// digest does not stop the download.
		IDigest digest = tslTarget.getDigest();
		if (digest == null) {
			Log.info("digest not available");
		} else {
			Log.info("digest downloaded, value is "
					+ new String(Base64.encode(digest.getBytes())));
		}
		Log.info("Downloading TSL from " + url);
		TSLRemoteTarget.DownloadResult downloadResult = tslTarget.download();
		byte[] tslData = downloadResult.getData();
		// Wraps the downloaded bytes so that the same data is parsed here and later copied to the
		// target directory.
		ILocator lTsl = new ByteArrayLocator(tslData, "tsl.xml");
		TrustedList tsl = TrustedList.create(lTsl);
		String targetName;
		try {
			targetName = createFileName(tsl, false);
		} catch (EvaluationException e) {
			throw new IOException(e);
		}
		ILocator targetLocator = getTargetDirectory().getChild(targetName);
		// On a name clash the name is evaluated once more with collision true and used as is,
		// without checking the target again.
		if (targetLocator.exists()) {
			try {
				targetName = createFileName(tsl, true);
			} catch (EvaluationException e) {
				throw new IOException(e);
			}
			targetLocator = getTargetDirectory().getChild(targetName);
		}
		LocatorTools.copy(lTsl, targetLocator);
		// Recorded before the pointers are followed, so a list that points back to itself, or a
		// cycle of lists, is skipped by contains instead of recursing again.
		downloaded.add(new TrustedListReference(url, targetLocator));
		if (downloadReferenced) {
			for (ITrustedListPointer pointer : tsl.getTSLPointers()) {
				String mimeType = pointer.getMimeType();
				// A pointer with no MIME type is treated as a TSL. Pointers with any other type
				// are skipped.
				if (mimeType == null
						|| "application/vnd.etsi.tsl+xml".equals(mimeType)) {
					String pUrl = pointer.getLocation();
					if (!contains(downloaded, pUrl)) {
						try {
							// Passes true so nested lists are followed at every depth. A failing
							// referenced list is only logged and the loop continues with the next
							// pointer.
							downloadAndSave(pUrl, true, downloaded);
						} catch (IOException e) {
							Log.warn(e.getMessage(), e);
						}
					}
				}
			}
		}
		return tsl;
	}

	/**
	 * Built on first use and then reused for every file name. It resolves ${...} tags from the
	 * args given to evaluate.
	 */
	protected IStringEvaluator getEvaluator() {
		if (evaluator == null) {
			evaluator = TaggedStringEvaluator
					.decorate(new IStringEvaluator[] { new DynamicArgsResolver() });
		}
		return evaluator;
	}

	public String getFileNameTemplate() {
		return fileNameTemplate;
	}

	public String getLocation() {
		return location;
	}

	public ILocator getTargetDirectory() {
		return targetDirectory;
	}

	public boolean isDownloadReferenced() {
		return downloadReferenced;
	}

	public void setDownloadReferenced(boolean downloadReferenced) {
		this.downloadReferenced = downloadReferenced;
	}

	/**
	 * The template can use the "tsl" and "collision" args that createFileName passes.
	 */
	public void setFileNameTemplate(String fileNameTemplate) {
		this.fileNameTemplate = fileNameTemplate;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setTargetDirectory(ILocator targetDirectory) {
		this.targetDirectory = targetDirectory;
	}
}
