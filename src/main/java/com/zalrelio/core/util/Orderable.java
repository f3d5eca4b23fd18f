package com.zalrelio.core.util;

/**
 * Something that can be put in order against another of its kind.
 */
public interface Orderable
{
	/**
	 * Negative when this one orders first, positive when compareWith does, 0 when neither.
	 */
	int compare(Orderable compareWith);
}
