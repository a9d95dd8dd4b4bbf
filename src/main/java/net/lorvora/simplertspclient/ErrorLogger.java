/*
 * One-method sink for error text; MainActivity shows each message as a long toast.
 */
package net.lorvora.simplertspclient;

/**
 * Receives the errors that RtspConnector can't report otherwise, so that the user sees them.
 */
public interface ErrorLogger {
	void logError(String message);
}
