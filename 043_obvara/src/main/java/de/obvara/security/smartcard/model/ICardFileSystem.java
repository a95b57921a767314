/*
 * A root file plus lookup of a file by id path.
 */
package de.obvara.security.smartcard.model;

public interface ICardFileSystem {

	ICardFile getRoot();

	ICardFile lookupFile(String idPath);
}
