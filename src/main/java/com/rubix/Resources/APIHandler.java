package com.rubix.Resources;

import org.json.JSONArray;

public class APIHandler {

    /**
     * Returns the node's DID file, DATA_PATH + "DID.json": an array whose entries each hold "did".
     */
    public static JSONArray accountInformation() {
        // A missing file gives UncheckedIOException; non-array content gives JSONException.
        return new JSONArray(Functions.readFile(Functions.DATA_PATH + "DID.json"));
    }
}
