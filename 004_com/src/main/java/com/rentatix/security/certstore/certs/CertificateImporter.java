/*
 * Runs a nested importer (the device), takes the virtual keystore entries it returns, and adds
 * each one to the environment's virtual keystore and as a named node under a destination
 * container, all within one transaction. The processor args supply the destination node, the
 * insertion index, the trusted flag, the name template and the save flag. setDevice must be called
 * before running, because basicRun starts the device and reads its result. On success the node
 * list becomes the result, the environment is saved if requested, and ok is called.
 */
package com.rentatix.security.certstore.certs;

import com.rentatix.security.certstore.CertificateNodeFactory;
import com.rentatix.security.certstore.CertificateStoreEnvironment;
import com.rentatix.security.certstore.CertificateStoreImplTools;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.IMutableCertificateContainerNode;
import com.rentatix.security.certstore.IX509CertificateNode;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.info.X500SimpleName;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.transaction.ITransactionManager;
import de.obvara.tools.transaction.TransactionManager;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A base implementation for {@link ICertificateImporter}
 */
public class CertificateImporter extends CommonProcessor implements
		ICertificateImporter {

	public static final String ARG_DEVICE = "device";

	public static final String ARG_DESTINATIONNODE = "destinationNode";
	public static final String ARG_DESTINATIONINDEX = "destinationIndex";
	public static final String ARG_TRUSTED = "trusted";
	public static final String ARG_NODENAME = "nodeName";
	public static final String ARG_SAVE = "save";

	/**
	 * Evaluates to the certificate's subject label through the subjectLabel variable that
	 * createNodeName registers.
	 */
	public static final String DEFAULT_NODENAME = "${subjectLabel}";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * A null arg falls back to the environment's certificate library. A container node is returned
	 * as is, and a String is resolved through CertificateStoreImplTools with true as its flag. Any
	 * other value, including a fallback library that is not a mutable container, throws
	 * IllegalArgumentException carrying the arg name.
	 */
	protected static IMutableCertificateContainerNode getArgCertificateContainerNode(
			IArgs args, String name) {
		Object value = args.get(name);
		if (value == null) {
			value = CertificateStoreEnvironment.get().getCertificateLibrary();
		}
		if (value instanceof IMutableCertificateContainerNode) {
			return (IMutableCertificateContainerNode) value;
		}
		if (value instanceof String) {
			return CertificateStoreImplTools
					.getCertificateContainerNode((String) value, true);
		}
		throw new IllegalArgumentException(name);
	}

	/**
	 * Builds the processor from the "device" instance spec and casts it to ICertificateImporter. A
	 * null instance is reported as ObjectCreationException.
	 */
	public static ICertificateImporter getDevice(IArgs args)
			throws ObjectCreationException {
		ICertificateImporter device = (ICertificateImporter) InstanceSpec
				.getAsInstance(args, ARG_DEVICE, IProcessor.class, null);
		if (device == null) {
			throw new ObjectCreationException("illegal argument '"
					+ ARG_DEVICE + "'");
		}
		return device;
	}

	/**
	 * Set only through setDevice. basicRun calls start on it, so it must be non-null by then.
	 */
	private ICertificateImporter device;

	public CertificateImporter(IFactory factory) {
		super(factory);
	}

	/**
	 * Each entry is first registered in the virtual keystore, then wrapped in a node named from
	 * the template with a 1-based position, then inserted. With a destination index of 2 and three
	 * entries, the nodes land at 2, 3 and 4 in input order. With -1 they are appended.
	 */
	protected List<ICertificateNode> basicImportEntries(
			List<IVirtualKeyStoreEntry> entries) throws Exception {
		List<ICertificateNode> result = new ArrayList<ICertificateNode>();
		IMutableCertificateContainerNode destinationNode = getDestinationNode();
		int pos = 1;
		// without an index the nodes are appended (the library's root shows the nodes of all
		// providers but adds to the user's library)
		int index = getDestinationIndex();
		for (IVirtualKeyStoreEntry entry : entries) {
			CertificateStoreEnvironment.get().getVirtualKeystore().addEntry(
					entry);
			// The trusted flag is applied only after the entry has been added to the keystore, and
			// it is never cleared here.
			if (isTrusted()) {
				entry.setTrusted(true);
			}
			IX509CertificateNode node = CertificateNodeFactory.get(
					destinationNode).createEntryNode(entry);
			String nodeName = createNodeName(entry.getCertificate(), pos);
			node.setName(nodeName);
			if (index < 0) {
				destinationNode.addChild(node);
			} else {
				destinationNode.addChild(node, index++);
			}
			result.add(node);
			pos++;
		}
		return result;
	}

	@Override
	protected void basicRun() throws Exception {
		getDevice().start();
		List<IVirtualKeyStoreEntry> entries = (List<IVirtualKeyStoreEntry>) getDevice()
				.getResult();
		List<ICertificateNode> result = null;
		// A null device result gives an empty list and opens no transaction, but the save and ok
		// below still run.
		if (entries == null) {
			result = Collections.emptyList();
		} else {
			// import certificates into our keystore
			ITransactionManager transactionManager = TransactionManager.get();
			transactionManager.begin();
			try {
				result = basicImportEntries(entries);
				transactionManager.commit();
			} catch (Exception e) {
				Log.log(Level.TRACE, "Rollback transaction...");
				transactionManager.rollback();
				throw e;
			}
		}
		setResult(result);

		if (isSave()) {
			CertificateStoreEnvironment.get().save();
		}
		ok();
	}

	/**
	 * Registers subjectLabel and index, and adds issuer and subject only when the matching
	 * principal is non-null, so a template using them may fail for certificates without one. The
	 * index variable is the position passed in: 1 for the first entry, 2 for the second. If
	 * evaluation throws, a warning is logged and the raw template is used as the name.
	 */
	protected String createNodeName(IX509Certificate certificate, int pos) {
		MapResolver contextResolver = new MapResolver();
		contextResolver.put("subjectLabel", CertificateTools
				.getSubjectLabel(certificate));
		if (certificate.getIssuerX500Principal() != null) {
			contextResolver.put("issuer", new X500SimpleName(certificate
					.getIssuerX500Principal()));
		}
		if (certificate.getSubjectX500Principal() != null) {
			contextResolver.put("subject", new X500SimpleName(certificate
					.getSubjectX500Principal()));
		}
		contextResolver.put("index", pos);
		IStringEvaluator eval = TaggedStringEvaluator.decorate(new IStringEvaluator[] {
				contextResolver, ExpressionEvaluator.get() });
		String nodeName;
		try {
			nodeName = (String) eval.evaluate(getNodeName(), Args.create());
		} catch (EvaluationException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			nodeName = getNodeName();
		}
		return nodeName;
	}

	public int getDestinationIndex() {
		// The default -1 makes basicImportEntries append nodes instead of inserting at an index.
		return ArgTools.getInt(getArgs(), ARG_DESTINATIONINDEX, -1);
	}

	public IMutableCertificateContainerNode getDestinationNode() {
		return getArgCertificateContainerNode(getArgs(), ARG_DESTINATIONNODE);
	}

	public ICertificateImporter getDevice() {
		return device;
	}

	public String getNodeName() {
		// A missing or null "nodeName" arg falls back to the subject label template.
		return Objects.requireNonNullElse(ArgTools.getString(getArgs(), ARG_NODENAME, null), DEFAULT_NODENAME);
	}

	public boolean isSave() {
		// Saving is on unless the arg turns it off, while trusted below is off unless set.
		return ArgTools.getBool(getArgs(), ARG_SAVE, true);
	}

	public boolean isTrusted() {
		return ArgTools.getBool(getArgs(), ARG_TRUSTED, false);
	}

	public void setDevice(ICertificateImporter device) {
		this.device = device;
	}

}
