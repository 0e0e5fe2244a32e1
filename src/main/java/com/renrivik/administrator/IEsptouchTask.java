/*
 * Contract for an esptouch task that yields a result, interruptible and cancellable.
 */
package com.renrivik.administrator;

public interface IEsptouchTask {
	IEsptouchResult executeForResult() throws RuntimeException;

	void interrupt();

	boolean isCancelled();
}
