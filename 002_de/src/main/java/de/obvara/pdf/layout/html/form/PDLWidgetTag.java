/*
 * Turns an HTML form tag into a PDF widget annotation backed by an AcroForm field. When the
 * annotation starts, the readonly, disabled and align attributes are copied onto the field. Each
 * event attribute listed in the static events table becomes a JavaScript action on either the
 * widget's own field or its logical root field. If the root field then holds a calculate action,
 * the root is appended once to the AcroForm's calculation order array. Subclasses place the widget
 * through layoutVisible or layoutHidden.
 */
package de.obvara.pdf.layout.html.form;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDActionJavaScript;
import de.obvara.pdf.pd.PDAdditionalActions;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base class for all HTML tags implementing widget annotations.
 * 
 * Root fields that define a calculate event are added to the calculation order
 * of the AcroForm.
 */
public abstract class PDLWidgetTag extends PDLAnnotationTag {

	/**
	 * Shared lookup table, filled once by the static block, that maps HTML attribute names to PDF
	 * trigger names; its order is the order in which actions are added.
	 */
	protected static List events = new ArrayList();

	static {
		events.add(new Event("onclick", PDAdditionalActions.CN_trigger_U));
		events.add(new Event("onmousedown", PDAdditionalActions.CN_trigger_D));
		events.add(new Event("onmouseup", PDAdditionalActions.CN_trigger_U));
		events.add(new Event("onmouseover", PDAdditionalActions.CN_trigger_E));
		events.add(new Event("onmouseout", PDAdditionalActions.CN_trigger_X));
		events.add(new Event("onkeypress", PDAdditionalActions.CN_trigger_K, true));
		events.add(new Event("onkeydown", PDAdditionalActions.CN_trigger_K, true));
		events.add(new Event("onkeyup", PDAdditionalActions.CN_trigger_K, true));
		events.add(new Event("onblur", PDAdditionalActions.CN_trigger_Bl));
		events.add(new Event("onfocus", PDAdditionalActions.CN_trigger_Fo));
		events.add(new Event("onformat", PDAdditionalActions.CN_trigger_F, true));
		events.add(new Event("onvalidate", PDAdditionalActions.CN_trigger_V, true));
		events.add(new Event("oncalculate", PDAdditionalActions.CN_trigger_C, true));
		events.add(new Event("onpageopen", PDAdditionalActions.CN_trigger_PO));
		events.add(new Event("onpageclose", PDAdditionalActions.CN_trigger_PC));
		events.add(new Event("onpagevisible", PDAdditionalActions.CN_trigger_PV));
		events.add(new Event("onpageinvisible", PDAdditionalActions.CN_trigger_PI));
	}

	/**
	 * Pairs an HTML event attribute with its trigger name; rootEvent true (key, format, validate,
	 * calculate) sends the script to the logical root field instead of the widget's field.
	 */
	protected static class Event {
		public String htmlName;
		public COSName cosName;
		public boolean rootEvent;

		public Event(String htmlName, COSName cosName) {
			this(htmlName, cosName, false);
		}

		public Event(String htmlName, COSName cosName, boolean rootEvent) {
			this.htmlName = htmlName;
			this.cosName = cosName;
			this.rootEvent = rootEvent;
		}
	}

	protected PDLWidgetTag(PDLHtmlHandler parser, PDLHtmlTag pdlHtmlTag, IHtmlTag htmlTag) {
		super(parser, pdlHtmlTag, htmlTag);
	}

	/**
	 * Builds a new JavaScript action on each call; both action getters create the
	 * additional-actions dictionary when it is missing, so actions is never null here.
	 */
	protected void addAction(Event event, String script) {
		PDActionJavaScript action = null;
		PDAdditionalActions actions = null;
		if (event.rootEvent) {
			actions = getFieldActions();
		} else {
			actions = getWidgetActions();
		}
		action = PDActionJavaScript.createNew(script);
		actions.addAction(event.cosName, action);
	}

	@Override
	protected void annotationEnded() {
		// nothing to do here
	}

	@Override
	protected void annotationStarted() {
		// Only the presence of the attribute counts, so readonly="" also makes the field
		// read-only.
		if (getHtmlTag().getAttribute("readonly") != null) {
			getWidget().getAcroFormField().setReadOnly(true);
		}
		// disabled has the same effect as readonly: the field is marked read-only.
		if (getHtmlTag().getAttribute("disabled") != null) {
			getWidget().getAcroFormField().setReadOnly(true);
		}
		String align = getHtmlTag().getAttribute("align");
		if (align != null) {
			// Matched case-insensitively; any other value leaves the field's alignment unchanged.
			if (align.equalsIgnoreCase("center")) {
				getWidget().getAcroFormField().setAlignmentCenter();
			} else if (align.equalsIgnoreCase("left")) {
				getWidget().getAcroFormField().setAlignmentLeft();
			} else if (align.equalsIgnoreCase("right")) {
				getWidget().getAcroFormField().setAlignmentRight();
			}
		}
		// Every event in the table is checked; attributes that are absent add nothing.
		for (Iterator it = events.iterator(); it.hasNext();) {
			Event event = (Event) it.next();
			String script = getHtmlTag().getAttribute(event.htmlName);
			if (script != null) {
				addAction(event, script);
			}
		}
		// have a look at the root field. If a calculate event is defined at
		// this level, we hook it into the calculation order array of the
		// AcroForm
		PDAcroFormField ffRoot = getWidget().getAcroFormField().getLogicalRoot();
		// Reads the root's actions directly rather than through getAdditionalActions, so no empty
		// dictionary is attached to a root that has none; this runs after the loop, so an
		// oncalculate just added on this tag is seen too.
		PDAdditionalActions actions = ffRoot.getAdditionalActions();
		if (actions != null) {
			if (actions.getAction(PDAdditionalActions.CN_trigger_C) != null) {
				calculationOrderAdd(ffRoot);
			}
		}
	}

	/**
	 * Copies the active pad's current font and size into the field's default appearance.
	 */
	protected void applyCurrentFont() {
		PDLTextFormat textFormat = getActivePad().getTextFormat();
		float fontSize = textFormat.getFontSize();
		PDFont font = textFormat.getFont();
		PDAcroFormField acroField = getWidget().getAcroFormField();
		acroField.setDefaultAppearanceFontSize(fontSize);
		acroField.setDefaultAppearanceFont(font);
	}

	protected void calculationOrderAdd(PDAcroFormField field) {
		// the field has a calculation script, is the Calculation
		// array of the acro form prepared?
		COSObject object = field.cosGetObject();
		PDAcroForm form = field.getAcroForm();
		// When no array comes back, an empty one is created and stored under the calculation-order
		// key before the field is added.
		COSArray calculationOrder = form.cosGetField(PDAcroForm.DK_CO).asArray();
		if (calculationOrder == null) {
			calculationOrder = COSArray.create();
			form.cosSetField(PDAcroForm.DK_CO, calculationOrder);
		}
		// Prevents duplicates: a second widget under the same root finds it at index 0 or higher
		// and adds nothing.
		if (calculationOrder.indexOf(object) < 0) {
			calculationOrder.add(object);
		}
	}

	@Override
	protected PDAdditionalActions getAdditionalActions(PDAcroFormField field) {
		PDAdditionalActions actions = field.getAdditionalActions();
		if (actions == null) {
			actions = PDAdditionalActions.META.createNew();
			field.setAdditionalActions(actions);
		}
		return actions;
	}

	protected PDAdditionalActions getFieldActions() {
		return getAdditionalActions(getWidget().getAcroFormField().getLogicalRoot());
	}

	/**
	 * Walks up the parent chain and returns the nearest enclosing FORM tag, or null when there is
	 * none.
	 */
	protected PDLHtmlTagFORM getFormElement() {
		IHtmlTagImpl current = getParent();
		while (current != null) {
			if (current instanceof PDLHtmlTagFORM) {
				return (PDLHtmlTagFORM) current;
			}
			current = current.getParent();
		}
		return null;
	}

	protected PDWidgetAnnotation getWidget() {
		return (PDWidgetAnnotation) getAnnotation();
	}

	protected PDAdditionalActions getWidgetActions() {
		return getAdditionalActions(getWidget().getAcroFormField());
	}

	protected void layoutHidden() {
		// Hidden widgets are handed to the enclosing form instead of being laid out on the pad.
		getFormElement().addHiddenAnnotation(getWidget());
	}

	protected void layoutVisible() {
		// Wraps the annotation as a layout element and lets the active pad place it.
		PDLAnnotationElement xe = new PDLAnnotationElement(getAnnotation(), getPDEParser());
		getActivePad().layoutElement(xe);
	}

}
