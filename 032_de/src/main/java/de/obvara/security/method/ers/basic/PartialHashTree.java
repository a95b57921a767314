package de.obvara.security.method.ers.basic;

import de.obvara.asn1.ers.PartialHashtree;
import de.obvara.security.method.ers.IPartialHashTree;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.util.ArrayList;
import java.util.List;

/**
 * A partial hash tree (PHT) is a sequence of digests. A PHT can be chained to a parent PHT, so that a sequence of
 * {@link PartialHashtree}s forms a chain of PHTs.
 */
public class PartialHashTree implements IPartialHashTree {

	/**
	 * Create a chain of partial hash trees from a serialized sequence of {@link PartialHashtree}s
	 * 
	 * @param hashAlgorithmName
	 * @param pathTrees
	 * @return The first partial hash tree of the chain
	 */
	static public IPartialHashTree create(String hashAlgorithmName, PartialHashtree[] pathTrees) {
		// Returns null for an empty array.
		PartialHashTree result = null;
		PartialHashTree last = null;
		// The first ASN.1 tree becomes the head; each later one becomes the parent of the
		// previous, so for three trees A, B, C the result is A with parent B, and B with parent C.
		for (PartialHashtree asn1Pht : pathTrees) {
			if (last == null) {
				// create head
				last = new PartialHashTree();
				result = last;
			} else {
				// create subsequent pht
				PartialHashTree parent = new PartialHashTree();
				last.setParent(parent);
				last = parent;
			}
			byte[][] sequences = asn1Pht.getHashValues();
			for (byte[] sequence : sequences) {
				// Every value is tagged with the same algorithm name; an empty hash list leaves
				// the node with no digests.
				last.addDigest(DigestTools.createDigest(hashAlgorithmName, sequence));
			}
		}
		return result;
	}

	private List<IDigest> digests = new ArrayList<>();

	private IPartialHashTree parent;

	protected PartialHashTree() {
	}

	protected void addDigest(IDigest digest) {
		this.digests.add(digest);
	}

	@Override
	public List<IDigest> getDigests() {
		// The live internal list is returned, so changes by callers alter this node.
		return digests;
	}

	@Override
	public IPartialHashTree getParent() {
		return parent;
	}

	protected void setParent(IPartialHashTree parent) {
		this.parent = parent;
	}

}
