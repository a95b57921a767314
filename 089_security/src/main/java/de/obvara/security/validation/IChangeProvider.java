package de.obvara.security.validation;

import java.io.IOException;
import java.util.List;

/**
 * An optional extension for {@link IValidationTarget} objects to describe the
 * change that occurred after the signature was applied.
 */
public interface IChangeProvider {

    /**
     * Return a list of {@link IDocumentChange}s to explain subsequent changes in
     * the document after signature creation.
     * 
     * @return List of {@link IDocumentChange}s that might have been applied after
     *         signing.
     * 
     * @throws IOException
     *             If the changes cannot be determined.
     */
    public List<IDocumentChange> getSubsequentChanges() throws IOException;

}
