/*
 * Scans Banks/131.json and Banks/132.json, each an array of token hash strings, and skips any file
 * that does not exist. Every distinct token goes into a list, and each later repeat, within one
 * file or across both, is recorded with its system number, index and hash. The list goes to
 * Bank.json and the repeats to DoubleSpent.json.
 */
import com.rubix.Resources.Functions;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckDoubleSpent {
    public static void main(String[] args) throws JSONException {

        Functions.pathSet();

        ArrayList<String> allTokens = new ArrayList<String>();

        JSONArray doubleSpentArray = new JSONArray();

        // Both bounds are inclusive, so exactly systems 131 and 132 are checked.
        for(int ip = 131; ip <= 132; ip++) {

            String path = "Banks/".concat(String.valueOf(ip).concat(".json"));

            File bankFile = new File(path);

            if(bankFile.exists()) {

            String bankContent = Functions.readFile(path);

            JSONArray bankArray = new JSONArray(bankContent);

            for(int j = 0; j < bankArray.length(); j++) {

                System.out.println("System: " + ip + " Token Object: " + j);

                String token = bankArray.getString(j);

                // The first occurrence counts as the original, so a token seen three times gives
                // two DoubleSpent entries.
                if(!allTokens.contains(token)) {
                    allTokens.add(token);
                } else {

                    JSONObject details = new JSONObject();

                    details.put("system", ip);
                    details.put("location", j);
                    details.put("tokenHash", token);

                    doubleSpentArray.put(details);

                }

            }

        }

        }

        // ArrayList.toString gives "[a, b]" with unquoted strings, so Bank.json is not a JSON
        // array of strings.
        Functions.writeToFile("Bank.json", allTokens.toString(), false);
        Functions.writeToFile("DoubleSpent.json", doubleSpentArray.toString(), false);
        



    }
}
