/*
 * Holds one logged API call as five immutable strings: its name, time, posted parameters, answer
 * body and URL. The time stays text holding seconds. A row shows 1700000000 as the date at
 * 1_700_000_000_000 ms and leaves the date blank when the text is no number.
 */
package com.drarovel.all_in_one.database;

// One logged API call; tmestamp is in seconds
public class ApiLogTable {

    private final String apiname;
    private final String tmestamp;
    private final String postingparams;
    private final String response;
    private final String url;

    public ApiLogTable(String apiname, String tmestamp, String postingparams, String response, String url) {
        this.apiname = apiname;
        this.tmestamp = tmestamp;
        this.postingparams = postingparams;
        this.response = response;
        this.url = url;
    }

    public String getApiname() {
        return apiname;
    }

    public String getTmestamp() {
        return tmestamp;
    }

    public String getPostingparams() {
        return postingparams;
    }

    public String getResponse() {
        return response;
    }

    public String getUrl() {
        return url;
    }
}
