/*
 * Pairs a CompletionStage value with a millisecond time; the one-argument constructor stamps the
 * current wall-clock time instead of taking one.
 */
package com.landevia.auto.econstat.api.beans;

import unnamed.CompletionStage;

public class FichierStatus {
	private CompletionStage status;
	private long time;

	public FichierStatus(CompletionStage status, long time) {
		this.status = status;
		this.time = time;
	}

	public FichierStatus(CompletionStage status) {
		this.status = status;
		this.time = System.currentTimeMillis();
	}

	public Long getTime() {
		return this.time;
	}

	/**
	 * Unboxes into the primitive field, so passing null throws NullPointerException.
	 */
	public void setTime(Long time) {
		this.time = time;
	}

	public void setStatus(CompletionStage status) {
		this.status = status;
	}

	public CompletionStage getStatus() {
		return this.status;
	}
}
