/*
 * Forwards cancel to the Cancelable currently held in its volatile task field, if one is set.
 */
package com.yy.update.download;

import com.yy.update.Cancelable;

public final class CancelHolder implements Cancelable {

	volatile Cancelable task;
	
	@Override
	public final void cancel() {
	    Cancelable cancelable = task;
		if (cancelable != null) {
			cancelable.cancel();
		}
	}
}
