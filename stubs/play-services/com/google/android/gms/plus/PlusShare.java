/*
 * Stand-in for Google Play services' PlusShare (com.google.android.gms.plus): its Builder makes a
 * plain ACTION_SEND intent carrying the type, and the text followed by the content URL.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

	public static class Builder {
		private String type, text;
		private Uri contentUrl;

		public Builder(Activity activity) {
		}

		public Builder setType(String type) {
			this.type = type;
			return this;
		}

		public Builder setText(CharSequence text) {
			this.text = text.toString();
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			this.contentUrl = uri;
			return this;
		}

		public Intent getIntent() {
			// This is a plain send intent; the real PlusShare builder's intent opens the Google+
			// share dialog.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(type);
			intent.putExtra(Intent.EXTRA_TEXT, text + " " + contentUrl);
			return intent;
		}
	}
}
