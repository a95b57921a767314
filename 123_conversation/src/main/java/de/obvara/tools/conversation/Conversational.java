/*
 * Runtime-visible marker for conversational methods, naming which argument position holds the
 * conversation (the first, by default).
 */
package de.obvara.tools.conversation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method supporting a conversation
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Conversational {

	public int conversationArgIndex() default 0;

}
