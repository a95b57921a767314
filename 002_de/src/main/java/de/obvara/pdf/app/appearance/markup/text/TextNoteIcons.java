/*
 * Holds the one shared set of icons for drawing text note annotations, created on the first get()
 * call and reused by every later call. registerStandardIcons fills the set through registerIcon
 * from the base class, and the default icon name is the Note icon's type.
 */
package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.app.appearance.markup.common.CommonIconSet;
import de.obvara.pdf.cos.COSName;

public class TextNoteIcons extends CommonIconSet {

	private static TextNoteIcons Instance;

	/**
	 * Creates the instance lazily on first use; the private constructor keeps get() the only way
	 * to obtain one.
	 */
	public static final TextNoteIcons get(){
		if(Instance == null){
			Instance = new TextNoteIcons();
		}
		return Instance;
	}

	private TextNoteIcons() {
		// singleton
		super();
	}

	@Override
	public COSName getDefaultIconName(){
		return NoteIcon.TYPE;
	}

	@Override
	protected void registerStandardIcons(){
		// Fifteen icons are registered, one instance of each class, and NoteIcon, whose TYPE is
		// the default name, is among them.
		registerIcon(new CommentIcon());
		registerIcon(new CheckIcon());
		registerIcon(new CircleIcon());
		registerIcon(new CrossIcon());
		registerIcon(new HelpIcon());
		registerIcon(new InsertIcon());
		registerIcon(new KeyIcon());
		registerIcon(new NewParagraphIcon());
		registerIcon(new NoteIcon());
		registerIcon(new ParagraphIcon());
		registerIcon(new RightArrowIcon());
		registerIcon(new RightPointerIcon());
		registerIcon(new StarIcon());
		registerIcon(new UpArrowIcon());
		registerIcon(new UpLeftArrowIcon());
	}

}
