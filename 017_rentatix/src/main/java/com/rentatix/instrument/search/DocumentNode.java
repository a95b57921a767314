/*
 * Holds one searched document in the results tree. The constructor acquires a handle on the
 * document, and that handle keeps the document available while the node exists. Page hits and
 * attachment nodes are added as children. On release, the children are released first, and then
 * the handle goes back to the document.
 */
package com.rentatix.instrument.search;

import de.obvara.document.model.IDocument;

import java.util.ArrayList;
import java.util.List;

public class DocumentNode extends SearchResultNode {

    private IDocument document;
    private Object documentHandle;

    private List<SearchResultNode> children = new ArrayList<SearchResultNode>();

    public DocumentNode(IDocument document) {
        super();
        this.document = document;
        documentHandle = document.acquire();
    }

    public void addChild(SearchResultNode child) {
        children.add(child);
        // Each child records this node as its parent, so the viewer's content provider can walk
        // upward from any hit.
        child.setParent(this);
    }

    @Override
    public List<SearchResultNode> getChildren() {
        return children;
    }

    public IDocument getDocument() {
        return document;
    }

    protected Object getDocumentHandle() {
        return documentHandle;
    }

    @Override
    public String getIconName() {
        return "icons/document";
    }

    @Override
    public String getLabel() {
        return getDocument().getShortName();
    }

    @Override
    public void release() {
        super.release();
        // The children are released first, and then the handle taken in the constructor is
        // returned.
        getDocument().release(getDocumentHandle());
    }
}
