/*
 * Shows an untitled dialog listing four country names that cannot be dismissed by cancelling.
 * Tapping a name passes it to the hosting MainActivity and closes the dialog. The context given to
 * the constructor must therefore be a MainActivity.
 */
package com.solrenia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrenia.MainActivity;
import com.solrenia.R;

public class CountriesDialog1 extends Dialog {

    Context context;
    String[] listCountries = {"India", "U.S", "U.K", "Australia"};
    ListView dialog_ListView;

    public CountriesDialog1(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_countries_dialog);
        // Back and outside taps do nothing, so picking a country is the only way out.
        setCancelable(false);

        dialog_ListView = (ListView) findViewById(R.id.dialoglist);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.view_country_row, listCountries);
        dialog_ListView.setAdapter(adapter);

        dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are the array strings; position 2, for example, yields
                // "U.K".
                String selectedCountry = parent.getItemAtPosition(position).toString();
                ((MainActivity) context).selectedCountry(selectedCountry);
                dismiss();
            }
        });
    }

}
