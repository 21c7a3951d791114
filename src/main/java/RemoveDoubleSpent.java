/*
 * Reads DoubleSpent.json and handles its entries in order. For each one it loads
 * Banks/<system>.json, removes the first string equal to tokenHash and writes the file back. Since
 * the bank file is read again for each entry, several removals for the same system build on each
 * other.
 */
import com.rubix.Resources.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes one copy of each token listed in DoubleSpent.json from Banks/<system>.json, the bank
 * file that CheckDoubleSpent scanned; it lists each copy after the first once.
 */
public class RemoveDoubleSpent {
    public static void main(String[] args) throws JSONException {

        Functions.pathSet();

        String doubleSpentFile = Functions.readFile("DoubleSpent.json");

        JSONArray doubleSpentArray = new JSONArray(doubleSpentFile);

        for(int i = 0; i < doubleSpentArray.length(); i++) {

            System.out.println(i);

            JSONObject object = doubleSpentArray.getJSONObject(i);

            // getInt throws JSONException when system is missing or not a number.
            int systemNo = object.getInt("system");

            String systemFile = Functions.readFile("Banks/".concat(String.valueOf(systemNo)).concat(".json"));

            JSONArray systemArray = new JSONArray(systemFile);

            String token = object.getString("tokenHash");

            // The first equal string is removed rather than the one at the recorded location. The
            // copies are identical, so the file ends up with the same content.
            for(int j = 0; j < systemArray.length(); j++) {

                if(systemArray.getString(j).equals(token)) {
                    // The break keeps the removal to one copy per entry, so two entries for the
                    // same token remove two copies.
                    systemArray.remove(j);
                    break;
                }

            }

            // The file is written back even when no copy matched, leaving its entries unchanged.
            Functions.writeToFile("Banks/".concat(String.valueOf(systemNo)).concat(".json"), systemArray.toString(), false);

        }



    }
}
