/*
 * Shows one stored API call log as a Placer list item. The constructor keeps the ApiLogTable row
 * and a click listener. Placer fills the @View fields from holder_api_log and calls the @Resolve
 * method, which writes name, time, body, response and URL into them. A tap on the root view goes
 * to OnLogClick with that same row.
 */
package com.drarovel.all_in_one.database;

import android.text.format.DateFormat;
import android.widget.TextView;

import com.drarovel.all_in_one.R;
import com.sam.placer.annotations.Click;
import com.sam.placer.annotations.Layout;
import com.sam.placer.annotations.Resolve;
import com.sam.placer.annotations.View;

import java.util.Calendar;
import java.util.Locale;

@Layout(R.layout.holder_api_log)
public class HolderApiLogTable {

    ApiLogTable mData;
    OnApilog onApilog;

    public HolderApiLogTable(ApiLogTable mData, OnApilog onApilog) {
        this.mData = mData;
        this.onApilog = onApilog;
    }

    // Formats a timestamp given in seconds with the given pattern
    public static String getString(String milis, String format) throws Exception {
        long delta = Long.parseLong("" + milis) ;

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Multiplying by 1000 turns seconds into milliseconds, so "90" becomes 90000 ms. A
        // non-numeric string makes Long.parseLong throw.
        cal.setTimeInMillis(delta*1000);
        String date = DateFormat.format("" + format, cal).toString();
        return date;


    }

    public interface OnApilog {

        void OnLogClick(
                ApiLogTable mData);

    }

    @View(R.id.apiname)
    TextView apiname;
    @View(R.id.postinf_params)
    TextView postinf_params;

    @View(R.id.url)
    TextView url;

    @View(R.id.response)
    TextView response;
    @View(R.id.date)
    TextView date;


    @Resolve
    void setdataonBiew() {
        apiname.setText("" + mData.getApiname());
        try {
            // The pattern prints the day name, the 12-hour time and the AM/PM marker. If the
            // timestamp fails to parse, the exception is swallowed and the date view keeps its
            // previous text.
            date.setText("" + getString(mData.getTmestamp(), "E hh:mm: a"));
        } catch (Exception e) {

        }
        postinf_params.setText("BODY: " + mData.getPostingparams());

        response.setText("RESPONSE: " + mData.getResponse());

        url.setText("" + mData.getUrl());
    }

    @Click(R.id.root)
    void onRootClick() {
        // Passes the bound row back so the listener knows which log was tapped.
        onApilog.OnLogClick(mData);

    }

}
