/*
 * Builds an aspect that lists every annotation of a PDF page by page, with its type, contents and
 * visibility, and adds document-level warnings for file attachments, missing appearances, forms
 * that need appearances, and hidden or non-printing annotations. assess only creates an Aspect
 * whose createImpl calls myCreateImpl on the same document. myCreateImpl resets invisibleFlag,
 * walks the page tree recursively through collectAnnotations, and then adds the form and
 * invisibility warnings to the warnings aspect returned by getWarnings. invisibleFlag is instance
 * state written during the walk and read at the end, so all runs on one instance share it.
 */
package com.rentatix.document.pdf.app.trusted;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDFileAttachmentAnnotation;
import de.obvara.pdf.pd.PDLinkAnnotation;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageNode;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.pdf.pd.PDPopupAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.assessment.CompositeStatement;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectAnnotations extends CollectDocumentAspects
{
	protected static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Set when any annotation gets a visibility statement during a run; myCreateImpl reads it once
	 * at the end to add a single summary warning.
	 */
	private boolean invisibleFlag = false;

	public CollectAnnotations()
	{
	}

	@Override
	public Aspect assess(final IDocument idoc)
	{
		final Aspect aspect = new Aspect(idoc)
		{
			@Override
			protected Object createImpl() throws AspectImplException
			{
				return myCreateImpl(idoc);
			}
		};
		aspect.setLabel(Msg.getString("CollectAnnotations.id"));
		aspect.setIconName("icons/annos");

		return aspect;
	}

	/**
	 * For a page tree, returns its kids' results concatenated in order; for a page with an
	 * annotation list, one CompositeStatement; for any other node, or a page whose getAnnotations
	 * is null, an empty list.
	 */
	private List collectAnnotations(
			IDocument idoc,
			PDDocument doc,
			PDPageNode node,
			Aspect aspect)
	{
		List statements = new ArrayList();

		if (node instanceof PDPageTree)
		{
			List kids = ((PDPageTree) node).getKids();
			for (Iterator iterator = kids.iterator(); iterator.hasNext();)
			{
				PDPageNode kid = (PDPageNode) iterator.next();
				List kidStatements = collectAnnotations(idoc, doc, kid, aspect);
				if (!kidStatements.isEmpty())
				{
					statements.addAll(kidStatements);
				}
			}
		}
		else if (node instanceof PDPage)
		{
			PDPage page = (PDPage) node;
			List annotations = page.getAnnotations();
			if (annotations != null)
			{
				CompositeStatement cs = new CompositeStatement(doc);
				cs.setLabel(
						Msg.getString(
								"TrustedPDF.AnnoPage", new Object[] { new Integer(page.getNodeIndex() + 1).toString() }));
				// Holds the annotations already reported on this page; a markup's popup is added
				// only after the markup is handled, so the popup is skipped only if it comes later
				// in the page list.
				List handled = new ArrayList();

				for (Iterator j = annotations.iterator(); j.hasNext();)
				{
					PDAnnotation anno = (PDAnnotation) j.next();

					// if annotation is already part of document annotations as popup of a markup annotation
					if (handled.contains(anno))
					{
						continue;
					}

					// Flags are read before the type branches, which may replace contents but
					// never the flag text.
					String strFlagStatement = getFlags(anno);
					String contents = anno.getContents();

					String strType = "";
					CompositeStatement annoStmt = new CompositeStatement(doc);
					// The branches are tested in order, so an annotation matching an earlier type
					// never reaches a later branch; this code expects every widget to have an
					// AcroForm field.
					if (anno instanceof PDWidgetAnnotation)
					{
						strType =
								Msg.getString("TrustedPDF.AnnoTypeWidget") + " "
										+ ((PDWidgetAnnotation) anno).getAcroFormField().getQualifiedName();

						String qi = ((PDWidgetAnnotation) anno).getAcroFormField().getAlternateFieldName();
						if (qi != null && qi.length() > 0)
						{
							// A non-empty alternate field name replaces the annotation contents
							// with the quick-info prefix plus that name.
							contents =
									Msg.getString("CollectAnnotations.TrustedPDF.QuickInfo")
											+ ((PDWidgetAnnotation) anno).getAcroFormField().getAlternateFieldName();
						}
					}
					else if (anno instanceof PDFileAttachmentAnnotation)
					{
						strType = Msg.getString("TrustedPDF.AnnoTypeAttachment");
						// add a document warning
						SimpleStatement s =
								generateStatement(
										doc,
										StatementSeverity.WARNING,
										Msg.getString("TrustedPDF.WarnFileAttachment"),
										null);
						s.setDetail(Msg.getString("TrustedPDF.WarnFileAttachmentDetail"));
						addToWarnings(aspect, s);
					}
					else if (anno instanceof PDPopupAnnotation)
					{
						strType = Msg.getString("TrustedPDF.AnnoTypePopup");
					}
					else if (anno instanceof PDLinkAnnotation)
					{
						strType = Msg.getString("TrustedPDF.AnnoTypeLink");
					}
					else if (anno instanceof PDMarkupAnnotation)
					{
						strType = Msg.getString("TrustedPDF.AnnoTypeMarkup");
						// Markup contents get the popup prefix, and a non-empty subject is
						// appended to the type label.
						if (contents.length() > 0)
						{
							contents = Msg.getString("CollectAnnotations.TrustedPDF.Popup") + contents;
						}
						if (!StringTools.isEmpty(((PDMarkupAnnotation) anno).getSubject()))
						{
							strType += " " + ((PDMarkupAnnotation) anno).getSubject();
						}
					}
					handled.add(anno);
					annoStmt.setLabel(Msg.getString("TrustedPDF.Annotations", new Object[] { strType }));
					if (contents.length() != 0)
					{
						SimpleStatement s = generateStatement(doc, StatementSeverity.OK, contents, null);
						annoStmt.addStatement(s);
					}

					attachActions(annoStmt, anno);

					// handle the popup annotation as well here
					if (anno instanceof PDMarkupAnnotation)
					{
						if (((PDMarkupAnnotation) anno).getPopup() != null)
						{
							handled.add(((PDMarkupAnnotation) anno).getPopup());
						}
					}

					PDAppearance appearance = anno.getAppearance();
					// A missing or undefined appearance adds one warning per annotation to the
					// aspect, not to the annotation's own statement.
					if (appearance == null || !appearance.isDefined())
					{
						SimpleStatement s =
								generateStatement(
										doc,
										StatementSeverity.WARNING,
										Msg.getString("TrustedPDF.WarnNoAppearance"),
										null);
						s.setDetail(Msg.getString("TrustedPDF.WarnNoAppearanceDetail"));
						addToWarnings(aspect, s);
					}

					// Non-empty flag text both marks the run for the summary warning and adds that
					// text as a warning under this annotation.
					if (strFlagStatement.length() != 0)
					{
						invisibleFlag = true;
						SimpleStatement s = generateStatement(doc, StatementSeverity.WARNING, strFlagStatement, null);
						annoStmt.addStatement(s);
					}
					cs.addStatement(annoStmt);
				}
				// Added even when the annotation list is empty, which gives a page entry with no
				// children.
				statements.add(cs);
			}
		}
		return statements;
	}

	/**
	 * Derived classes may override this to add actions information to document statistics
	 * 
	 * @param annoStmt
	 * @param anno
	 */
	protected void attachActions(CompositeStatement annoStmt, PDAnnotation anno)
	{
	}

	/**
	 * Hidden or invisible takes priority: NoView with Print set gives AnnoInvisiblePrint, NoView
	 * without Print gives the same AnnoInvisibleNoPrint text as hidden, a visible annotation
	 * without Print gives AnnoVisibleNoPrint, and a visible printing one gives an empty string.
	 */
	private String getFlags(PDAnnotation anno)
	{
		String ret = "";
		if (anno.isHidden() || anno.isInvisible())
		{
			ret = Msg.getString("TrustedPDF.AnnoInvisibleNoPrint");
		}
		else if (anno.isNoView() && anno.isPrint())
		{
			ret = Msg.getString("TrustedPDF.AnnoInvisiblePrint");
		}
		else if (anno.isNoView())
		{
			ret = Msg.getString("TrustedPDF.AnnoInvisibleNoPrint");
		}
		else if (!anno.isPrint())
		{
			ret = Msg.getString("TrustedPDF.AnnoVisibleNoPrint");
		}

		return ret;
	}

	protected Object myCreateImpl(IDocument idoc)
	{
		// The cast expects the document implementation to be a PDDocument and throws for any other
		// type.
		PDDocument doc = (PDDocument) idoc.getImpl();
		Aspect aspect = getWarnings(doc);
		CompositeStatement rootStatement = null;

		// The reset is needed because the field outlives each run; without it, hidden annotations
		// from an earlier run would trigger the warning again.
		invisibleFlag = false;

		rootStatement = new CompositeStatement(doc);

		rootStatement.addStatements(collectAnnotations(idoc, doc, doc.getPageTree(), aspect));

		if (doc.getAcroForm() != null)
		{
			// NeedAppearances adds the same no-appearance warning that an annotation without an
			// appearance produces.
			if (doc.getAcroForm().getNeedAppearances())
			{
				SimpleStatement s =
						generateStatement(
								doc, StatementSeverity.WARNING, Msg.getString("TrustedPDF.WarnNoAppearance"), null);
				s.setDetail(Msg.getString("TrustedPDF.WarnNoAppearanceDetail"));
				addToWarnings(aspect, s);
			}
		}

		if (invisibleFlag)
		{
			SimpleStatement t =
					generateStatement(doc, StatementSeverity.WARNING, Msg.getString("TrustedPDF.WarnInvisibles"), null);
			t.setDetail(Msg.getString("TrustedPDF.WarnInvisiblesDetail"));
			addToWarnings(aspect, t);
		}

		return rootStatement;
	}
}
