/*
 * Holds the sync backend base URL and app key, visible only within this package.
 */
package com.soldevex.newdodol.net;

public class API {

    static final String url = "http://www.sync-backend.example/api";
    static final String appKey = "YOUR_APP_KEY";

}
