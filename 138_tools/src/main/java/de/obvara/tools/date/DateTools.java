package de.obvara.tools.date;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

/**
 * Helpers for dates: conversion between {@link Date} and java.time.
 */
public class DateTools {

	/**
	 * The local date of <code>date</code> in the default time zone (null gives null).
	 */
	public static LocalDate toLocalDate(final Date date) {
		if (date == null) {
			return null;
		}
		return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/**
	 * <code>date</code> in the default time zone (null gives null).
	 */
	public static ZonedDateTime toZonedDateTime(final Date date) {
		if (date == null) {
			return null;
		}
		return date.toInstant().atZone(ZoneId.systemDefault());
	}

	private DateTools() {
	}
}
