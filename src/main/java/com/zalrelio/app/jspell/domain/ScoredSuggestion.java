package com.zalrelio.app.jspell.domain;

import com.zalrelio.core.util.Orderable;

/**
 * Represents a word suggestion with a score indicating how good the
 * suggestion is. Higher scores are ordered first.
 */
public class ScoredSuggestion implements Orderable {
	String suggestion;
	double score;

	public ScoredSuggestion(String suggestion, double score) {
		this.suggestion = suggestion;
		this.score = score;
	}

	/**
	 * The order is reversed so that a higher score sorts first, e.g. 0.9 against 0.4 gives -1. NaN
	 * compares as 0.
	 */
	public final int compare(Orderable compareWith) {
		double otherScore = ((ScoredSuggestion) compareWith).getScore();
		if (score < otherScore) {
			return 1;
		}

		if (score > otherScore) {
			return -1;
		}

		return 0;
	}

	public final String getSuggestion() {
		return this.suggestion;
	}

	public final double getScore() {
		return this.score;
	}
}
