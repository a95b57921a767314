package de.obvara.pdf.cos;

/**
 * The key of an indirect object: object number and generation number.
 */
public class COSObjectKey implements Comparable<COSObjectKey> {

	private final int objectNumber;

	private final int generationNumber;

	public COSObjectKey(int objectNumber, int generationNumber) {
		this.objectNumber = objectNumber;
		this.generationNumber = generationNumber;
	}

	@Override
	public int compareTo(COSObjectKey o) {
		// Object number first, then generation: (5 0) < (5 1) < (6 0).
		int result = Integer.compare(objectNumber, o.objectNumber);
		if (result == 0) {
			result = Integer.compare(generationNumber, o.generationNumber);
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof COSObjectKey)) {
			return false;
		}
		COSObjectKey other = (COSObjectKey) obj;
		return objectNumber == other.objectNumber
				&& generationNumber == other.generationNumber;
	}

	public int getGenerationNumber() {
		return generationNumber;
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	@Override
	public int hashCode() {
		// Collisions such as (1 0) and (0 31), both 31, are told apart by equals.
		return objectNumber * 31 + generationNumber;
	}

	@Override
	public String toString() {
		return objectNumber + " " + generationNumber; //$NON-NLS-1$
	}
}
