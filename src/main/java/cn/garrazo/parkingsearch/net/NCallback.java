/*
 * Callback for a network request's start, result, cancellation or failure.
 */
package cn.garrazo.parkingsearch.net;

public interface NCallback {
	public void onStart();
	public void onComplete(Object response);
	public void onCancel();
	public void onFailure(Exception e);
}
