/*
 * Flow over a list of repository document states. It maps document references from client
 * arguments, transport links, names or URIs to those states, and builds the transport documents
 * returned to the client. References are matched by repository path or locator name, and a miss
 * raises an internal server error instead of returning null. Disposing the flow deletes the
 * documents it imported and one import folder. The state list must be set through setRepoDocStates
 * before any method that iterates it; of those, only createDefaultLabel and dispose check for
 * null.
 */
package de.obvara.cloudsuite.gears.flow.common;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.impl.RepositoryDocumentState;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryFolder;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryTools;
import de.obvara.cloudsuite.gears.service.jackson.JacksonTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import jakarta.ws.rs.InternalServerErrorException;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RepositoryBasedFlow extends CoreFlow {

        private static final Logger Log = LoggerFactory.getLogger(RepositoryBasedFlow.class);

        public static final String ATTR_CS_VIEWED = "cs.viewed";
        /**
         * Argument key whose value is the document URI that resolveRepoDocState looks up.
         */
        public static final String ARG_HANDLE = "handle";
        public static final String ATTR_CS_SIGNED = "cs.signed";

        /**
         * Set once at construction; resolveRepoUri resolves against it.
         */
        private final IRepository repository;

        /**
         * Null until setRepoDocStates is called; the list is stored as given, not copied.
         */
        private List<RepositoryDocumentState> repoDocStates;

        public RepositoryBasedFlow(IRepository repository) {
                super();
                this.repository = repository;
        }

        /**
         * Uses the metadata name of the first state's document. For example, a flow over one
         * document named contract.pdf gets the label contract.pdf; without states the label is
         * empty.
         */
        @Override
        protected String createDefaultLabel() {
                if (getRepoDocStates() != null && !getRepoDocStates().isEmpty()) {
                        RepositoryDocument repoDoc = getRepoDocStates().iterator().next().getRepoDoc();
                        return repoDoc.getMetadata().getName();
                } else {
                        return "";
                }
        }

        /**
         * Create a transport document to return to the client for document.
         *
         * @param document
         *
         * @return The created transport document.
         */
        public TransportDocument createTransportDoc(IArgs document) {
                // A null document gives a null state and so a null transport document. An unknown
                // handle throws from resolveRepoDocStateByUri.
                RepositoryDocumentState repoDocState = resolveRepoDocState(document);
                return createTransportDoc(repoDocState);
        }

        /**
         * Copies the document's properties, uses its locator as the handle, and attaches the
         * repository document itself through JacksonTools.
         */
        public TransportDocument createTransportDoc(RepositoryDocumentState repoDocState) {
                if (repoDocState == null) {
                        return null;
                }

                TransportDocument transportDoc = new TransportDocument();
                IArgs properties = repoDocState.getRepoDoc().getProperties().getProperties();

                transportDoc.addProperties(properties);
                transportDoc.setHandle(repoDocState.getRepoDoc().getLocator());

                JacksonTools.setRepositoryItem(transportDoc, repoDocState.getRepoDoc());

                return transportDoc;
        }

        /**
         * Produces one transport document per state, in list order.
         */
        public List<TransportDocument> createTransportDocAll() {
                List<TransportDocument> transportList = new ArrayList<>();
                for (RepositoryDocumentState itemState : getRepoDocStates()) {
                        transportList.add(createTransportDoc(itemState));
                }
                return transportList;
        }

        /**
         * Returns inside the first iteration, so the result is the first state's transport
         * document, or null for an empty list.
         */
        public TransportDocument createTransportDocFirst() {
                for (RepositoryDocumentState itemState : getRepoDocStates()) {
                        return createTransportDoc(itemState);
                }
                return null;
        }

        /**
         * Create transport documents to return to the client for all repository
         * documents from the document array.
         *
         * @param documents A collection of document arg handles.
         *
         * @return The created transport documents.
         */
        public List<TransportDocument> createTransportDocList(IArgs documents) {
                // A null collection gives null, not an empty list. Each binding's value must be an
                // IArgs document reference, or the cast fails.
                if (documents == null) {
                        return null;
                }

                List<TransportDocument> transportList = new ArrayList<>();
                for (IArgs.IBinding binding : documents) {
                        transportList.add(createTransportDoc((IArgs) binding.getValue()));
                }
                return transportList;
        }

        @Override
        public void dispose() {
                // The superclass is disposed first; cleanup of the imported documents follows.
                super.dispose();

                // dispose imported items
                if (getRepoDocStates() != null) {
                        // Holds the parent of an imported document unless that parent is the
                        // repository root. With several imports it ends up with the last such
                        // parent, and only that folder is deleted.
                        RepositoryFolder importFolder = null;
                        for (RepositoryDocumentState repoDocState : getRepoDocStates()) {
                                if (repoDocState.isImported()) {
                                        RepositoryDocument importDoc = repoDocState.getRepoDoc();
                                        try {
                                                if (!importDoc.getParent().isRoot()) {
                                                        importFolder = importDoc.getParent();
                                                }
                                                importDoc.delete();
                                        } catch (Exception e) {
                                                // The failure is logged and the loop goes on, so the
                                                // remaining imported documents are still deleted.
                                                Log.warn("{} failed to dispose imported item {}", this, importDoc.getPath());
                                        }
                                }
                        }
                        // The folder is deleted only after the loop has removed its documents; a
                        // failure here is logged as well.
                        if (importFolder != null) {
                                try {
                                        importFolder.delete();
                                } catch (Exception e) {
                                        Log.warn("{} failed to dispose import folder {}", this, importFolder.getPath());
                                }
                        }
                }
        }

        public List<RepositoryDocumentState> getRepoDocStates() {
                return repoDocStates;
        }

        public IRepository getRepository() {
                return repository;
        }

        public abstract boolean isMultiDocumentSupport();

        /**
         * Resolve the related repository document state by the document argument.
         *
         * @param document An document argument that references the called
         *                 document
         *
         * @return The related repository document state.
         */
        public RepositoryDocumentState resolveRepoDocState(IArgs document) {
                // A null document gives null. The handle is read as a string and defaults to null
                // when absent.
                if (document == null) {
                        return null;
                }
                String uri = ArgTools.getString(document, ARG_HANDLE, null);
                return resolveRepoDocStateByUri(uri);
        }

        /**
         * Resolve the related repository document state by the transport document.
         *
         * @param document A transport document link that references the called
         *                 document
         *
         * @return The related repository document state.
         */
        public RepositoryDocumentState resolveRepoDocState(TransportDocument document) {
                if (document == null) {
                        return null;
                }
                // Only link documents carry a locator to resolve; any other is rejected with
                // IllegalArgumentException.
                if (!document.isLink()) {
                        throw new IllegalArgumentException("need a link");
                }
                // The locator is turned into its URI string, so the lookup matches the one used
                // for argument handles.
                ILocator locator = document.getLocator();
                return resolveRepoDocStateByUri(locator.toURI().toString());
        }

        /**
         * Resolve the related repository document state by name.
         *
         * @param name document name
         *
         */
        public RepositoryDocumentState resolveRepoDocStateByName(String name) {
                // Linear search comparing the locator name exactly; the first match wins.
                for (RepositoryDocumentState itemState : getRepoDocStates()) {
                        if (itemState.getRepoDoc().getLocator().getName().equals(name)) {
                                return itemState;
                        }
                }
                // An unknown name is reported as a server error, not as a client error.
                throw new InternalServerErrorException(
                                "invalid repository document name '"
                                                + name + "'");
        }

        /**
         * Resolve the related repository document state by the document URI.
         *
         * @param uri The uri of the repository document
         *
         * @return The related repository document state.
         */
        public RepositoryDocumentState resolveRepoDocStateByUri(String uri) {
                String requestedPath = URI.create(uri).getPath();

                // remove leading slash in requested path
                if (requestedPath.startsWith("/")) {
                        requestedPath = requestedPath.substring(1);
                }
                for (RepositoryDocumentState itemState : getRepoDocStates()) {
                        if (itemState.getRepoPath().equals(requestedPath)) {
                                return itemState;
                        }
                }
                throw new InternalServerErrorException(
                                "invalid repository reference '"
                                                + requestedPath + "'");
        }

        /**
         * Resolve uri in the repository.
         *
         * @param uri
         *
         * @return The repository item for uri
         */
        protected RepositoryItem resolveRepoUri(String uri) {
                // I/O failures during resolution are wrapped in an internal server error that
                // carries the URI and the cause.
                try {
                        return RepositoryTools.resolveUri(getRepository(), uri);
                } catch (IOException e) {
                        throw new InternalServerErrorException(
                                        "failed read repository data '" + uri + "'",
                                        e);
                }
        }

        public void setRepoDocStates(List<RepositoryDocumentState> repoLinks) {
                this.repoDocStates = repoLinks;
        }
}
