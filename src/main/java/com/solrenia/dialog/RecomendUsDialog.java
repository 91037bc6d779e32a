/*
 * Activity that shows a title-less layout holding a +1 button. It locates the button when created
 * and initializes it with the store listing address each time it resumes.
 */
package com.solrenia.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.plus.PlusOneButton;
import com.solrenia.R;

public class RecomendUsDialog extends Activity {

    Context context;
    PlusOneButton mPlusOneButton;
    private static final int REQUEST_CODE = 0;

    private static final String APPURL = "https://play.google.com/store/apps/details?id=com.newsterminal";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView for the title bar to be removed.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_recomend_dialog);


        mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume so the button is set up again whenever the activity returns to the
        // foreground, with request code 0.
        mPlusOneButton.initialize(APPURL, REQUEST_CODE);
    }
}
