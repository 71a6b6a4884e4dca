package com.duowan.mobile.db;

/**
 * The codes do not sort by outcome: success is 0, failure 1, unknown -1.
 */
public interface ResultCallback {
	int CODE_SUCCESS = 0;
	int CODE_UNKNOWN = -1;
	int CODE_FAILED = 1;
	
	/**
	 * Callback of an asynchronous operation.
	 * @param code Result code. Possible value:
	 * <ol>
	 * <li>0 Succeeded.</li>
	 * <li>1 Failed.</li>
	 * <li>-1 The operation ends but the actual state is unknown.</li>
	 * </ol>
	 */
	void onDone(int code);
}
