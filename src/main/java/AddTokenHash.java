/*
 * Rewrites PaymentsApp/BNK00.json under Functions.dirPath from a plain array of token strings into
 * objects with one tokenHash key, so ["a","b"] becomes [{"tokenHash":"a"},{"tokenHash":"b"}].
 */
import com.rubix.Resources.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTokenHash {
    public static void main(String[] args) throws JSONException {

        Functions.pathSet();

        String bnkFile = Functions.readFile(Functions.dirPath.concat("PaymentsApp/BNK00.json"));

        JSONArray bnkArray = new JSONArray(bnkFile);

        JSONArray array = new JSONArray();

        for(int i = 0; i < bnkArray.length(); i++) {

            JSONObject object = new JSONObject();
            // getString throws JSONException when the element is not a string, so a second run on
            // already converted content stops here before anything is written.
            object.put("tokenHash", bnkArray.getString(i));
            array.put(object);

        }

        Functions.writeToFile(Functions.dirPath.concat("PaymentsApp/BNK00.json"), array.toString(), false);
        

    }
}
