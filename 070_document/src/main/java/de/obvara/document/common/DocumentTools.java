package de.obvara.document.common;

import de.obvara.document.model.DocumentEnvironment;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.result.ILiteralResult;
import de.obvara.tools.result.IResult;
import de.obvara.tools.result.IStreamResult;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of utilities to convert and get complete documents.
 */
public class DocumentTools {

    /**
     * Filter arrays below start with only the "any" entry and are replaced as a whole by
     * registerExtension.
     */
    private static final IMessageBundle Msg = PACKAGE.Messages;

    /**
     * Match to all extensions
     */
    private static String[] allFilterExtensions = { "*.*" };

    /**
     * Name for a match to all extensions
     */
    private static String[] allFilterNames = { Msg
            .getString("DocumentType.ExtensionAny") };

    /**
     * The registered filter extensions
     */
    private static List<String> registeredExtensions = new ArrayList<String>();

    /**
     * The names of the registered filter extensions
     */
    private static List<String> registeredNames = new ArrayList<String>();

    /**
     * Attribute stored on an image document pointing to its master document; see getMaster and
     * setMaster.
     */
    private static final Attribute ATTR_MASTER = new Attribute("master");

    /**
     * Holds the outcome of checkHash: a plain marker object on success or the caught exception on
     * failure.
     */
    private static final Attribute ATTR_HASHCHECKED = new Attribute(
            "hashChecked");

    private static final String MIME_TEXT_PLAIN = "text/plain";

    /**
     * checks if a document type for the extension value is available and therefore
     * valid
     * 
     * @param ext
     * @return <code>true</code> if there is such a extension <code>false</code>
     *         otherwise
     */
    public static boolean acceptExtension(String ext) {
        return getDocumentTypeForExtension(ext) != null;
    }

    /**
     * If the object has already been converted to an IDocument, return it. If it can be
     * transformed to a {@link ILocator}, create a very light weight
     * {@link LocatorDocumentProxy}.
     * 
     */
    public static IDocument asDocument(Object obj) {
        if (obj instanceof IDocument) {
            return (IDocument) obj;
        }
        // An IOException while building the locator is swallowed and reported as null, the same as
        // an object that yields no locator.
        try {
            ILocator locator = LocatorTools.createLocator(obj,
                    DocumentLocatorFactory.get(), null);
            if (locator != null) {
                // The proxy is not acquired here, so the caller must acquire it before using its
                // accessors.
                return new LocatorDocumentProxy(locator);
            }
            return null;
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Verify the document matches the expected hash.
     * 
     * @param doc
     *            The document to be checked.
     * @param hash
     * @param failImmediately
     *            If true, the check is performed even if it was already done.
     * @throws IOException
     */
    public static void checkHash(IDocument doc, Object hash,
            boolean failImmediately) throws IOException {
        Object check = doc.getAttribute(ATTR_HASHCHECKED);
        // The cached outcome is reused unless failImmediately forces a new check; a cached failure
        // is thrown again below.
        if (failImmediately || check == null) {
            try {
                LocatorTools.checkHash(doc.getLocator(), hash);
                check = new Object();
                doc.setAttribute(ATTR_HASHCHECKED, check);
            } catch (Exception e) {
                // Only a failure that is an IOException is rethrown; other exceptions are stored
                // but the method returns normally.
                check = e;
                doc.setAttribute(ATTR_HASHCHECKED, e);
            }
        }
        if (check instanceof IOException) {
            throw (IOException) check;
        }
    }

    /**
     * @deprecated Use {@link #checkHash(IDocument, Object, boolean)}
     * 
     */
    @Deprecated
    public static void checkHash(IDocument doc, String hash, Object key,
            boolean failImmediately) throws IOException {
        // The string hash argument is ignored; key is passed on as the hash.
        checkHash(doc, key, failImmediately);
    }

    /**
     * Try to create a document from the value stored at the location path. This will
     * create a document template as needed and put the updated template into the args.
     */
    public static IDocument createDocument(IArgs args, String path)
            throws IOException {
        Object object = ArgTools.getObject(args, path, null);
        IDocument doc = createDocument(object);
        if (doc != null) {
            // The resolved document replaces the raw value in args, so a second call finds the
            // IDocument and only acquires it again.
            ArgTools.putPath(args, path, doc);
        }
        return doc;
    }

    /**
     * If the object has already been converted to a document just return it. If it can
     * be transformed to a {@link ILocator}, try to load it. If a document is created
     * from it, it must be released from the caller!
     * 
     */
    public static IDocument createDocument(Object obj) throws IOException {
        // Every non-null document returned from here carries one reference that the caller must
        // release.
        if (obj instanceof IDocument) {
            // we must acquire the document, as the caller is responsible for
            // releasing it.
            ((IDocument) obj).acquire();
            return (IDocument) obj;
        }
        ILocator locator = LocatorTools.createLocator(obj,
                DocumentLocatorFactory.get(), null);
        if (locator != null) {
            return createFromLocator(locator, Args.create());
        }
        return null;
    }

    /**
     * Try to create a document from the value stored at the location path. This will
     * create a document template as needed and put the updated document into the args.
     * If the path location has no value set, get the current document from the
     * environment.
     */
    public static IDocument createDocumentOrCurrent(IArgs args, String path)
            throws IOException {
        IDocument doc = createDocument(args, path);
        if (doc == null) {
            doc = DocumentEnvironment.get().getCurrentDocument();
            if (doc != null) {
                // Acquired so the caller can release it the same way as a document created from
                // args.
                doc.acquire();
                // store the current document in the args
                ArgTools.putPath(args, path, doc);
            }
        }
        return doc;
    }

    /**
     * Create a document from the externally represented value "impl".
     * 
     * @throws IOException
     *             If the initialization of the document fails.
     */
    public static IDocument createFromImpl(String documentTypeId,
            ILocator locator, Object impl) throws IOException {
        IDocumentType docType = DocumentOutlet.get().lookupDocumentType(
                documentTypeId);
        if (docType != null) {
            return docType.createFromImpl(locator, impl);
        }
        return null;
    }

    /**
     * Load the document using the document type determined by the locator's
     * extension, or the default document type.
     * 
     * @throws IOException
     */
    public static IDocument createFromLocator(ILocator locator, IArgs args)
            throws IOException {
        if (locator == null) {
            return null;
        }
        String extension = locator.getType();
        IDocumentType docType = getDocumentTypeForExtensionOrDefault(extension);
        if (docType != null) {
            return docType.createFromLocator(locator, args);
        }
        // Reached only when neither the extension nor the environment default yields a type.
        throw new IOException("document type for extension '" + extension
                + "' not supported");
    }

    /**
     * Load the document referenced by the locator using the document type with
     * the given id.
     * 
     * @throws IOException
     */
    public static IDocument createFromLocator(String documentTypeId,
            ILocator locator, IArgs args) throws IOException {
        IDocumentType docType = DocumentOutlet.get().lookupDocumentType(
                documentTypeId);
        if (docType != null) {
            return docType.createFromLocator(locator, args);
        }
        throw new IOException("document type with id '" + documentTypeId
                + "' not supported");
    }

    /**
     * Try to create a new document in an usual way.
     * <p>
     * The {@link IDocumentType} specific method handling the "create" is invoked and the
     * resulting document is returned in a state that is usable according to the
     * specifics idioms this document type provides.
     */
    public static IDocument createNew(String documentTypeId, IArgs args)
            throws IOException {
        IDocumentType docType = DocumentOutlet.get().lookupDocumentType(
                documentTypeId);
        if (docType != null) {
            return docType.createNew(args);
        }
        return null;
    }

    /**
     * Run the tag detector given as instance spec "documentTagDetector" in args (if any) on the
     * document, which is passed to it as "document".
     * 
     * @throws IOException
     *             If the tag detection fails.
     */
    public static void detectTags(IDocument document, IArgs args) throws IOException {
        try {
            InstanceSpec<Object> detectorSpec = InstanceSpec.get(args,
                    "documentTagDetector", Object.class, null);
            if (detectorSpec != null) {
                detectorSpec.getArgs().put("document", document);
                FunctorTools.perform(detectorSpec);
            }
        } catch (Exception e) {
            throw new IOException("Error detecting tags: " + e.getMessage(), e);
        }
    }

    /**
     * all extensions registered
     * 
     * @return
     */
    public static String[] getAllFilterExtensions() {
        // Called only for its side effect of loading the document types, which may register
        // extensions before the array is read.
        DocumentOutlet.get().getDocumentTypes();
        return allFilterExtensions;
    }

    /**
     * The names corresponding to the list of full extensions. For localization
     * purposes, could look like "JPEG Images".
     * 
     * @see #getAllFilterExtensions()
     */
    public static String[] getAllFilterNames() {
        DocumentOutlet.get().getDocumentTypes();
        return allFilterNames;
    }

    /**
     * Get the document referenced by the value at path. If it has already been
     * converted to an IDocument, just return it.
     * 
     */
    public static IDocument getDocument(IArgs args, String path)
            throws IOException {
        Object object = ArgTools.getObject(args, path, null);
        IDocument doc = asDocument(object);
        if (doc != null) {
            ArgTools.putPath(args, path, doc);
        }
        return doc;
    }

    /**
     * Try to load the document referenced by the value at path. If such a document is
     * not available, return the currently active document (as defined by the
     * environment).
     * 
     */
    public static IDocument getDocumentOrCurrent(IArgs args, String path)
            throws IOException {
        // Unlike createDocumentOrCurrent, nothing returned here is acquired, and the current
        // document is not stored in args.
        IDocument doc = getDocument(args, path);
        if (doc == null) {
            doc = DocumentEnvironment.get().getCurrentDocument();
        }
        return doc;
    }

    /**
     * Try to fetch an instance of {@link IDocumentType} from the value at path. If value
     * is a String, lookup the type by this string. Otherwise return the default
     * type.
     * 
     * @param args
     * @param path
     * @param defaultValue
     * @return
     */
    public static IDocumentType getDocumentType(IArgs args, String path,
            IDocumentType defaultValue) {
        Object object = ArgTools.getObject(args, path, defaultValue);
        if (object instanceof IDocumentType) {
            return (IDocumentType) object;
        }
        if (object instanceof String) {
            return DocumentOutlet.get().lookupDocumentType((String) object);
        }
        // Any value that is neither a type nor a String falls back to defaultValue.
        return defaultValue;
    }

    public static IDocumentType getDocumentTypeForExtension(String extension) {
        return DocumentOutlet.get().lookupDocumentTypeForExtension(extension);
    }

    public static IDocumentType getDocumentTypeForExtensionOrDefault(
            String extension) {
        IDocumentType documentType = null;
        // A null extension skips the lookup and goes straight to the environment default.
        if (extension != null) {
            documentType = DocumentOutlet.get()
                    .lookupDocumentTypeForExtension(extension);
        }
        if (documentType == null) {
            documentType = DocumentEnvironment.get().getDefaultDocumentType();
        }
        return documentType;
    }

    public static IDocumentType getDocumentTypeForMimeType(String mimeType) {
        return DocumentOutlet.get().lookupDocumentTypeForMimeType(mimeType);
    }

    public static IDocumentType getDocumentTypeForMimeTypeOrDefault(
            String mimeType) {
        IDocumentType documentType = DocumentOutlet.get()
                .lookupDocumentTypeForMimeType(mimeType);
        if (documentType == null) {
            documentType = DocumentEnvironment.get().getDefaultDocumentType();
        }
        return documentType;
    }

    /**
     * all extensions supported by this document type
     */
    public static String[] getFilterExtensions(IDocumentType documentType) {
        String[] extensions;
        if (documentType == null) {
            extensions = new String[0];
        } else {
            extensions = DocumentOutlet.get().getExtensions(documentType);
        }
        // One slot more than the extensions for the trailing "*.*"; for extensions {"pdf","fdf"}
        // the result is {"*.pdf","*.fdf","*.*"}.
        String[] result = new String[extensions.length + 1];
        int i;
        for (i = 0; i < extensions.length; i++) {
            result[i] = "*." + extensions[i];
        }
        // After the loop i equals extensions.length, the extra slot; with a null type the result
        // is just {"*.*"}.
        result[i] = "*.*";
        return result;
    }

    /**
     * all extensions supported by this document type in suitable format for file dialogs
     */
    public static String[] getFilterExtensionsCompressed(
            IDocumentType documentType) {
        return getFilterExtensionsCompressed(new IDocumentType[] { documentType });
    }

    /**
     * all extensions supported by the list of document types in suitable format for file
     * dialogs
     */
    public static String[] getFilterExtensionsCompressed(
            IDocumentType[] documentTypes) {
        // Yields one entry per type, with a combined entry first when there are several types, and
        // "*.*" last.
        List<String> filterExtensions = new ArrayList<String>();
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < documentTypes.length; i++) {
            IDocumentType documentType = documentTypes[i];
            String[] extensions;
            if (documentType == null) {
                extensions = new String[0];
            } else {
                extensions = DocumentOutlet.get().getExtensions(documentType);
            }
            StringBuilder filter = new StringBuilder();
            for (int j = 0; j < extensions.length; j++) {
                filter.append("*.");
                filter.append(extensions[j]);
                if (j + 1 < extensions.length) {
                    filter.append(";");
                }
            }
            filterExtensions.add(filter.toString());
            buffer.append(filter);
            // The combined entry joins all types with ";", e.g. types with {pdf} and {txt,csv}
            // give "*.pdf;*.txt;*.csv".
            if (i < documentTypes.length - 1) {
                buffer.append(";");
            }
        }
        // With a single type the combined entry would equal that type's own entry, so it is left
        // out.
        if (documentTypes.length > 1) {
            filterExtensions.add(0, buffer.toString());
        }
        filterExtensions.add("*.*");
        return filterExtensions.toArray(new String[filterExtensions.size()]);
    }

    /**
     * The names corresponding to the list of full extensions. For localization
     * purposes, could look like "JPEG Images".
     * 
     * @see #getFilterExtensions(IDocumentType)
     */
    public static String[] getFilterNames(IDocumentType documentType) {
        String[] extensionNames;
        if (documentType == null) {
            extensionNames = new String[0];
        } else {
            extensionNames = DocumentOutlet.get()
                    .getExtensionNames(documentType);
        }
        // Same layout as getFilterExtensions so names and extensions line up by index.
        String[] result = new String[extensionNames.length + 1];
        int i;
        for (i = 0; i < extensionNames.length; i++) {
            result[i] = extensionNames[i];
        }
        result[i] = Msg.getString("DocumentType.ExtensionAny");
        return result;
    }

    /**
     * all extension names supported by this document type in suitable format for file
     * dialogs
     */
    public static String[] getFilterNamesCompressed(IDocumentType documentType) {
        return getFilterNamesCompressed(new IDocumentType[] { documentType });
    }

    /**
     * all extension names supported by the list of document types in suitable format
     * for file dialogs
     */
    public static String[] getFilterNamesCompressed(
            IDocumentType[] documentTypes) {
        // Mirrors getFilterExtensionsCompressed: the supported label at index 0 for several types
        // and the any label last, so entries align by index.
        List<String> filterNames = new ArrayList<String>();
        for (IDocumentType documentType : documentTypes) {
            String[] extensions;
            if (documentType == null) {
                extensions = new String[0];
            } else {
                extensions = DocumentOutlet.get().getExtensionNames(
                        documentType);
            }
            StringBuilder filter = new StringBuilder();
            for (int j = 0; j < extensions.length; j++) {
                filter.append(extensions[j]);
                if (j + 1 < extensions.length) {
                    filter.append(", ");
                }
            }
            filterNames.add(filter.toString());
        }
        if (documentTypes.length > 1) {
            filterNames.add(0,
                    Msg.getString("DocumentType.ExtensionSupported"));
        }
        filterNames.add(Msg.getString("DocumentType.ExtensionAny"));
        return filterNames.toArray(new String[filterNames.size()]);
    }

    /**
     * Resolve an {@link ILocator} from an object. It might be a {@link File} or
     * {@link String} reference or just an {@link ILocatorSupport} object. If it is
     * already an {@link ILocator}, just return it.
     * 
     */
    public static ILocator getLocator(Object locatorSource) {
        if (locatorSource instanceof ILocator) {
            return (ILocator) locatorSource;
        }
        if (locatorSource instanceof ILocatorSupport) {
            return ((ILocatorSupport) locatorSource).getLocator();
        }
        if (locatorSource instanceof File) {
            // A File is resolved through its absolute path; an IOException yields null.
            try {
                return DocumentLocatorFactory.get().createLocator(
                        ((File) locatorSource).getAbsolutePath());
            } catch (IOException e) {
            }
            return null;
        }
        if (locatorSource instanceof String) {
            try {
                return DocumentLocatorFactory.get().createLocator(
                        (String) locatorSource);
            } catch (IOException e) {
            }
            return null;
        }
        return null;
    }

    public static IDocument getMaster(IDocument image) {
        return (IDocument) image.getAttribute(ATTR_MASTER);
    }

    /**
     * Load the document specified by this reference.
     * 
     */
    public static IDocument load(Object obj) throws IOException {
        ILocator locator = getLocator(obj);
        if (locator == null) {
            // Unlike asDocument, an unresolvable object is an error here.
            throw new IOException("unknown locator object ("
                    + StringTools.safeString(obj) + ")");
        }
        IDocumentType type = getDocumentTypeForExtensionOrDefault(locator
                .getType());
        if (type == null) {
            throw new IOException("unknown locator type (" + locator.getType()
                    + ")");
        }
        try {
            return type.createFromLocator(locator, Args.create());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Other exceptions are wrapped so callers only have to handle IOException.
            throw new IOException("error loading document", e);
        }
    }

    public static void registerExtension(CommonDocumentType.Extension extension) {
        registerExtension(extension.getExtension(), extension.getLabel());
    }

    public static void registerExtension(String extension, String name) {
        // Extensions are normalized to lower case with a "*." prefix, so "PDF" and "pdf" count as
        // one duplicate and the first label is kept.
        extension = "*." + extension.toLowerCase();
        if (registeredExtensions.contains(extension)) {
            return;
        }
        registeredExtensions.add(extension);
        registeredNames.add(name);

        // Two extra slots: index 0 for all registered extensions joined by ";", the last for
        // "*.*"; entries fill 1..n.
        String[] tmpExt = new String[registeredExtensions.size() + 2];
        String[] tmpName = new String[registeredExtensions.size() + 2];
        String extAll = null;
        int i = 1;
        Iterator<String> itExt = registeredExtensions.iterator();
        Iterator<String> itName = registeredNames.iterator();
        while (itExt.hasNext()) {
            extension = itExt.next();
            name = itName.next();
            tmpExt[i] = extension;
            tmpName[i] = name;
            if (extAll == null) {
                extAll = extension;
            } else {
                extAll += ";" + extension;
            }
            i++;
        }
        tmpExt[0] = extAll;
        tmpName[0] = Msg.getString("DocumentType.ExtensionSupported");

        // append the "any" filter
        tmpExt[tmpExt.length - 1] = "*.*";
        tmpName[tmpExt.length - 1] = Msg.getString("DocumentType.ExtensionAny");

        // The arrays are fully built before being published, so readers never see a half-filled
        // array.
        allFilterExtensions = tmpExt;
        allFilterNames = tmpName;
    }

    public static void setMaster(IDocument image, IDocument master) {
        image.setAttribute(ATTR_MASTER, master);
    }

    /**
     * Try to convert the result into a document.
     * 
     */
    public static IDocument wrap(Object result, String newName, String ext)
            throws IOException {
        // Results that are not IResult are treated as plain text when choosing the document type.
        String contentType = MIME_TEXT_PLAIN;
        if (result instanceof IResult) {
            contentType = ((IResult) result).getContentType();
        }
        IDocumentType docType = getDocumentTypeForMimeType(contentType);
        if (docType == null) {
            return null;
        }
        Object impl = null;
        IDocument document = null;
        if (result instanceof IStreamResult) {
            ILocator streamResource = ((IStreamResult) result).getLocator();
            if (newName != null) {
                // Renaming gives the stream locator the requested name and extension, e.g.
                // "report" and "pdf" become "report.pdf".
                streamResource.rename(newName + "." + ext);
            }
            document = docType.createFromLocator(streamResource, Args.create());
        } else {
            if (result instanceof ILiteralResult) {
                result = ((ILiteralResult) result).getValue();
            }
            if (result instanceof IDocument) {
                // A document already contained in the result is returned as is, without acquiring
                // it.
                document = (IDocument) result;
            } else if (result instanceof String) {
                document = docType.createFromLocator(new StringLocator(
                        (String) result, newName, ext), Args.create());
            } else {
                // Any other value is passed to the type as its implementation object, with no
                // locator.
                document = docType.createFromImpl(null, result);
            }
        }
        return document;
    }

}
