/*
 * Factory that builds a Flattener for a document and sets each of its thirteen flags from the
 * extension arguments. Each flag is looked up under its Flattener ARG_ key. A missing key falls
 * back to true, so by default everything is removed, appearances are embedded and the locator is
 * set read only.
 */
package com.rentatix.pdf.processor.flatten;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public class FlattenerFactory extends CommonDocumentProcessorFactory {
    
    public static final String ID = "com.rentatix.pdf.processor.flatten.FlattenerFactory";
    
    @Override
    protected CommonProcessor basicCreateDocumentProcessor(IDocument doc, IArgs ext) {
        // Example: ext holding actionAllRemove = false and actionJavaScriptRemove = false yields a
        // flattener that removes form, movie, rendition, OCG-state and sound actions but keeps
        // JavaScript.
        Flattener flattener = new Flattener(this, doc);
        flattener.setSetReadOnly(ArgTools.getBool(ext, Flattener.ARG_SetReadOnly, true));
        flattener.setActionAllRemove(ArgTools.getBool(ext, Flattener.ARG_ActionAllRemove, true));
        flattener.setActionFormRemove(ArgTools.getBool(ext, Flattener.ARG_ActionFormRemove, true));
        flattener.setActionJavaScriptRemove(ArgTools.getBool(ext, Flattener.ARG_ActionJavaScriptRemove, true));
        flattener.setActionMovieRemove(ArgTools.getBool(ext, Flattener.ARG_ActionMovieRemove, true));
        flattener.setActionRenditionRemove(ArgTools.getBool(ext, Flattener.ARG_ActionRenditionRemove, true));
        flattener.setActionSetOCGStateRemove(ArgTools.getBool(ext, Flattener.ARG_ActionSetOCGStateRemove, true));
        flattener.setActionSoundRemove(ArgTools.getBool(ext, Flattener.ARG_ActionSoundRemove, true));
        // An Embed flag takes effect only when the matching Remove flag is also true, because the
        // Flattener gates each annotation pass on the Remove flag.
        flattener.setAnnotationMarkupEmbed(ArgTools.getBool(ext, Flattener.ARG_AnnotationMarkupEmbed, true));
        flattener.setAnnotationMarkupRemove(ArgTools.getBool(ext, Flattener.ARG_AnnotationMarkupRemove, true));
        flattener.setAnnotationWidgetEmbed(ArgTools.getBool(ext, Flattener.ARG_AnnotationWidgetEmbed, true));
        flattener.setAnnotationWidgetRemove(ArgTools.getBool(ext, Flattener.ARG_AnnotationWidgetRemove, true));
        flattener.setAnnotationOtherEmbed(ArgTools.getBool(ext, Flattener.ARG_AnnotationOtherEmbed, true));
        flattener.setAnnotationOtherRemove(ArgTools.getBool(ext, Flattener.ARG_AnnotationOtherRemove, true));
        return flattener;
    }
}
