/*
 * ServiceApi calls exactly one of these per request; a refusal with a non-zero ResultCode still
 * arrives as a success.
 */
package com.fensanix.service;

/** Receives a service call's reply on the main thread. */
public interface IServiceCompletedListener {
	void OnServiceSuccessCompleted(Result result);

	/** statusCode is the HTTP status, or 0 when the server could not be reached. */
	void OnServiceFailed(int statusCode);
}
