/*
 * Reconciles the bank list BNK00.json with the token files on disk. Entries whose tokenHash
 * matches a file name in TOKENS_PATH are kept in BNK00.json. The others are moved to
 * MissingTokens.json, which is created on first use and appended to afterwards. Paths come from
 * RubixDID.HelperFunctions.Functions, and setDir of com.rubix.Resources.Functions is also called.
 */
import RubixDID.HelperFunctions.Functions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindExtraTokens {
    public static void main(String[] args) throws InterruptedException, JSONException, IOException {

        Functions.pathSet();
        com.rubix.Resources.Functions.setDir();

        String bnk00File = Functions.readFile(Functions.PAYMENTS_PATH.concat("BNK00.json"));

        JSONArray bnkArray = new JSONArray(bnk00File);

        System.out.println("Initial number of tokens in the bank list: " + bnkArray.length());

        ArrayList tokens = new ArrayList();


        File tokensDir = new File(Functions.TOKENS_PATH);
        // list returns null when TOKENS_PATH is not a directory, and the loop below then throws
        // NullPointerException.
        String[] pathnames = tokensDir.list();

        for(String pathname: pathnames) {
            tokens.add(pathname);
        }

        System.out.println("Total number of tokens in the bank: " + tokens.size());

        JSONArray missingTokens = new JSONArray();

        JSONArray finalBnkFile = new JSONArray();

        for(int i = 0; i < bnkArray.length(); i++) {
            // The match is on the exact file name, so a token stored under a name with an
            // extension counts as missing.
            if(!tokens.contains(bnkArray.getJSONObject(i).getString("tokenHash"))) {
                // remove it and add to file
                missingTokens.put(new JSONObject().put("tokenHash", bnkArray.getJSONObject(i).getString("tokenHash")));
            } else {
                // Entries are rebuilt with only tokenHash, so any other key in a BNK00 entry is
                // dropped.
                finalBnkFile.put(new JSONObject().put("tokenHash", bnkArray.getJSONObject(i).getString("tokenHash")));
            }
        }

        // The trimmed bank list is written before MissingTokens.json. If the next step fails, the
        // removed tokens are recorded nowhere.
        Functions.writeToFile(new File(Functions.PAYMENTS_PATH.concat("BNK00.json")), finalBnkFile.toString(), false);

        File missingFile = new File(Functions.PAYMENTS_PATH.concat("MissingTokens.json"));

        if(!missingFile.exists()) {
            Functions.writeToFile(new File(Functions.PAYMENTS_PATH.concat("MissingTokens.json")), missingTokens.toString(), false);
        } else {
            
            // Earlier missing tokens are kept and new ones appended after them.
            String missingFileContent = Functions.readFile(Functions.PAYMENTS_PATH.concat("MissingTokens.json"));
            JSONArray missingArray = new JSONArray(missingFileContent);
            for(int i = 0; i < missingTokens.length(); i++) {
                missingArray.put(missingTokens.getJSONObject(i));
            }

            Functions.writeToFile(new File(Functions.PAYMENTS_PATH.concat("MissingTokens.json")), missingArray.toString(), false);

        }

        System.out.println("Tokens are repaired and backed up");


    }
}
