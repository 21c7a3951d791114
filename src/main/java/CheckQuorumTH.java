/*
 * Prints the quorumList value of the transaction at index 120 in TransactionHistory.json. It
 * throws JSONException when the array has 120 or fewer entries.
 */
import com.rubix.Resources.Functions;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckQuorumTH {
    public static void main(String[] args) throws JSONException {

        Functions.pathSet();

        String th = Functions.readFile("TransactionHistory.json");

        JSONArray thArray = new JSONArray(th);

        System.out.println(thArray.getJSONObject(120).get("quorumList"));

    }
}
