package de.obvara.pdf.app.endorsement;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An endorsement of a document: a list of evidences (for example handwritten signatures captured
 * on a pen tablet) that are placed on its pages.
 * <p>
 * The arguments hold the evidences in "evidences", a list of argument sets (see
 * {@link EndorsementEvidence#createFromArgs(IArgs)}).
 */
public class Endorsement {

	public static final String ARG_EVIDENCES = "evidences"; //$NON-NLS-1$

	/**
	 * The endorsement described by <code>args</code>, or null when <code>args</code> is null.
	 */
	public static Endorsement createFromArgs(IArgs args) {
		if (args == null) {
			return null;
		}
		Endorsement endorsement = new Endorsement();
		Object evidences = ArgTools.getObject(args, ARG_EVIDENCES, null);
		// A list gives one evidence per element, in list order; elements that yield no argument
		// set are skipped.
		if (evidences instanceof List) {
			for (Iterator it = ((List) evidences).iterator(); it.hasNext();) {
				IArgs evidenceArgs = ArgTools.toArgs(it.next());
				if (evidenceArgs != null) {
					endorsement.addEvidence(EndorsementEvidence.createFromArgs(evidenceArgs));
				}
			}
		} else if (evidences != null) {
			// Any other non-null value is read as an argument set, and each binding whose value is
			// an argument set yields one evidence, in binding order.
			IArgs evidenceArgs = ArgTools.toArgs(evidences);
			for (IArgs.IBinding binding : evidenceArgs) {
				IArgs one = ArgTools.toArgs(binding.getValue());
				if (one != null) {
					endorsement.addEvidence(EndorsementEvidence.createFromArgs(one));
				}
			}
		}
		return endorsement;
	}

	private final List<EndorsementEvidence> evidences = new ArrayList<>();

	public Endorsement() {
		super();
	}

	public void addEvidence(EndorsementEvidence evidence) {
		evidences.add(evidence);
	}

	/**
	 * The evidences in the order given.
	 */
	public List<EndorsementEvidence> getEvidences() {
		// Callers get a read-only view; evidences are only added through addEvidence.
		return Collections.unmodifiableList(evidences);
	}
}
