/*
 * Builds signature policy references, commitment type indications and their qualifiers from
 * loosely typed arguments, and loads policy documents from locators. Each public create method
 * takes one of three inputs. A ready object is returned unchanged, an IArgs map is read by the
 * ARG_ keys in a protected overload, and any other value goes to the converter registry. Qualifier
 * maps nested under ARG_QUALIFIERS are passed back through createQualifier, so references and
 * indications share one qualifier path. A policy parsed while building a PolicyId is stored on
 * that id under a private attribute, and lookupPolicy later reads it back from there.
 */
package de.obvara.security.signature.policy;

import de.obvara.security.signature.policy.asn1.ASN1SignaturePolicy;
import de.obvara.security.signature.policy.common.CommitmentType;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgs.IBinding;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.tag.Tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PolicyTools {

	public static final String ARG_IMPLIED = "implied";

	public static final String ARG_OID = "oid";

	public static final String ARG_NAME = "name";

	public static final String ARG_HASH = "hash";

	public static final String ARG_LOCATOR = "locator";

	public static final String ARG_QUALIFIERS = "qualifiers";

	/**
	 * Key under which createPolicyReference stores a parsed policy on the PolicyId, and from which
	 * lookupPolicy reads it.
	 */
	private static final Attribute ATTR_POLICY = new Attribute("policy");

	protected static ICommitmentTypeIndication createCommitmentTypeIndication(
			IArgs args) throws ObjectCreationException {
		// An explicit oid wins, and the name is resolved against the known CommitmentType items
		// only when no oid is given.
		String oid = ArgTools.getString(args, ARG_OID, null);
		if (oid == null) {
			CommitmentType standardType = ArgTools
					.getEnumItemStrict(args, CommitmentType.META, ARG_NAME,
							(CommitmentType) null);
			// A null here means that neither an oid nor a usable standard type identifies the
			// commitment.
			if (standardType == null) {
				throw new IllegalArgumentException("Unknown commitment type.");
			}
			oid = standardType.getOid();
		}
		CommitmentTypeIndication commitmentTypeIndication = new CommitmentTypeIndication(
				oid);
		// Only the binding values are used, and the keys merely group them; a missing qualifiers
		// entry gives an empty map, so no qualifiers are added.
		IArgs qualifiers = ArgTools.getArgs(args, ARG_QUALIFIERS, Args.create());
		Iterator<IBinding> iterator = qualifiers.bindings();
		while (iterator.hasNext()) {
			IBinding binding = iterator.next();
			IQualifier qualifier = createQualifier(binding.getValue());
			commitmentTypeIndication.addQualifier(qualifier);
		}
		return commitmentTypeIndication;
	}

	public static ICommitmentTypeIndication createCommitmentTypeIndication(
			Object arg) throws ObjectCreationException {
		if (arg instanceof ICommitmentTypeIndication) {
			return (ICommitmentTypeIndication) arg;
		}
		if (arg instanceof IArgs) {
			return createCommitmentTypeIndication((IArgs) arg);
		}
		try {
			return ConverterRegistry.get().convert(
					arg, ICommitmentTypeIndication.class);
		} catch (ConversionException e) {
			throw new ObjectCreationException(e);
		}
	}

	protected static IPolicyReference createPolicyReference(IArgs args)
			throws ObjectCreationException {
		// An implied policy carries no oid, hash or qualifiers, so the shared instance is returned
		// before any other argument is read.
		if (ArgTools.getBoolStrict(args, ARG_IMPLIED, false)) {
			return ImpliedPolicy.INSTANCE;
		}
		String oid = ArgTools.getString(args, ARG_OID, null);
		IDigest digest = null;
		try {
			digest = ArgTools.getDigest(args, ARG_HASH);
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		ILocator policyLocator = ArgTools.getLocator(args, ARG_LOCATOR, null,
				LocatorFactory.get());
		IPolicy policy = null;
		PolicyId policyId = null;
		// Without an oid, the policy must come from the locator and be machine readable. For
		// example, a locator ending in der yields an ASN1SignaturePolicy whose own identifier
		// becomes the oid, while any other extension yields an UnprocessablePolicy, which is
		// rejected.
		if (oid == null) {
			if (policyLocator == null) {
				throw new IllegalArgumentException(
						"Must specify either policy oid or locator.");
			}
			try {
				policy = parsePolicy(policyLocator);
			} catch (IOException e) {
				throw new ObjectCreationException(e);
			}
			if (!(policy instanceof IAutomationPolicy)) {
				throw new IllegalArgumentException(
						"Cannot read oid from unprocessable policy "
								+ policyLocator.getPath());
			}
			oid = ((IAutomationPolicy) policy).getOID();
			policyId = new PolicyId(oid);
		} else {
			policyId = new PolicyId(oid);
			// With an oid but no locator, lookupPolicy can only return what is already cached in
			// this new id's attributes; when a locator is given, it is parsed, but the parsed
			// policy's oid is not compared with the given one.
			if (policyLocator == null) {
				policy = lookupPolicy(policyId);
			} else {
				try {
					policy = parsePolicy(policyLocator);
				} catch (IOException e) {
					throw new ObjectCreationException(e);
				}
			}
		}
		policyId.setDigest(digest);
		// Caching the policy lets lookupPolicy and SignaturePolicyValidator.create reach it later
		// without parsing the document again.
		if (policy != null) {
			policyId.setAttribute(ATTR_POLICY, policy);
		}
		IArgs qualifiers = ArgTools.getArgs(args, ARG_QUALIFIERS, Args.create());
		Iterator<IBinding> iterator = qualifiers.bindings();
		while (iterator.hasNext()) {
			IBinding binding = iterator.next();
			IQualifier qualifier = createQualifier(binding.getValue());
			policyId.addQualifier(qualifier);
		}
		return policyId;
	}

	public static IPolicyReference createPolicyReference(Object arg)
			throws ObjectCreationException {
		if (arg instanceof IPolicyReference) {
			return (IPolicyReference) arg;
		}
		if (arg instanceof IArgs) {
			return createPolicyReference((IArgs) arg);
		}
		try {
			return ConverterRegistry.get().convert(arg,
					IPolicyReference.class);
		} catch (ConversionException e) {
			throw new ObjectCreationException(e);
		}
	}

	protected static IQualifier createQualifier(IArgs args)
			throws ObjectCreationException {
		List<Tag> factoryTags = new ArrayList<Tag>();
		// An oid tag is preferred over a name tag, so exactly one tag goes into the factory
		// lookup; the whole args map, including that key, is then handed to the factory.
		String oid = ArgTools.getString(args, ARG_OID, null);
		if (oid == null) {
			String name = ArgTools.getString(args, ARG_NAME, null);
			if (name == null) {
				throw new IllegalArgumentException(
						"Qualifier OID or name must be given.");
			}
			factoryTags.add(new Tag(ARG_NAME, name));
		} else {
			factoryTags.add(new Tag(ARG_OID, oid));
		}
		IFactory<IQualifier> qualifierFactory = FactoryTools.lookupFactoryFor(
				IQualifier.class, factoryTags);
		if (qualifierFactory == null) {
			throw new IllegalArgumentException("Unknown qualifier type.");
		}
		return qualifierFactory.createInstance(args);
	}

	public static IQualifier createQualifier(Object arg)
			throws ObjectCreationException {
		if (arg instanceof IQualifier) {
			return (IQualifier) arg;
		}
		if (arg instanceof IArgs) {
			return createQualifier((IArgs) arg);
		}
		try {
			return ConverterRegistry.get().convert(arg,
					IQualifier.class);
		} catch (ConversionException e) {
			throw new ObjectCreationException(e);
		}
	}

	/**
	 * Returns only what createPolicyReference cached on the id under ATTR_POLICY, or null when
	 * nothing is cached; it loads nothing itself.
	 */
	public static IPolicy lookupPolicy(IPolicyId policyId) {
		IPolicy result = (IPolicy) policyId.getAttribute(ATTR_POLICY);
		if (result != null) {
			return result;
		}
		if (result != null) {
			policyId.setAttribute(ATTR_POLICY, result);
		}
		return result;
	}

	public static IPolicy parsePolicy(ILocator locator) throws IOException {
		// Only the der extension is parsed as ASN.1, and every other document is kept as raw bytes
		// behind its locator.
		if ("der".equals(LocatorTools.getExtension(locator))) {
			return ASN1SignaturePolicy.create(locator);
		}
		return new UnprocessablePolicy(locator);
	}

	/**
	 * No instances are created, because every member is static.
	 */
	private PolicyTools() {
		super();
	}

}
