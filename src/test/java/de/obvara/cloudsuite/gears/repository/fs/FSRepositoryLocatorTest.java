package de.obvara.cloudsuite.gears.repository.fs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obvara.cloudsuite.gears.repository.impl.RepositoryFolder;
import de.obvara.cloudsuite.gears.repository.standard.StandardRepository;
import de.obvara.tools.locator.ILocator;

class FSRepositoryLocatorTest {

	@TempDir
	Path dir;

	/**
	 * A deleted document no longer shows in the listing of its folder.
	 */
	@Test
	void deletedDocumentIsNotListedInItsFolder() throws Exception {
		FSRepositoryDao dao = new FSRepositoryDao();
		dao.setBaseDir(dir.toString());
		dao.init();
		StandardRepository repository = new StandardRepository();
		repository.setRepositoryDao(dao);
		repository.clear();
		RepositoryFolder folder = repository.getRootFolder().createFolder("folder");
		folder.createDocument("a.txt");
		folder.createDocument("b.txt");
		ILocator folderLocator = folder.getLocator();

		folderLocator.getChild("a.txt").delete();

		ILocator[] listed = folderLocator.listLocators(null);
		assertEquals(1, listed.length);
		assertEquals("b.txt", listed[0].getName());
	}
}
