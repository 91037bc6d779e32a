/*
 * Only declares the Receiver callback; the outer class holds no state and sends nothing.
 */
package com.solrenia.service;

import android.os.Bundle;

/**
 * Holds the callback that download results are handed to.
 */
public class DownloadResultReceiver {

	public interface Receiver {
		void onReceiveResult(int resultCode, Bundle resultData);
	}
}
