/*
 * Marker interface with no methods; implementers take on no obligations.
 */
package de.obvara.pdf.signature.signing;

public interface IByteRangeSigner {
}
