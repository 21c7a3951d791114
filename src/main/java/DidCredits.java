/*
 * Counts the entries in QuorumSignedTransactions.json whose minestatus is false. It POSTs that
 * count as credits, along with the DID of the first account returned by
 * APIHandler.accountInformation, to a URL and prints the HTTP response code. The URL comes from
 * the credits.url system property, with a built-in default.
 */
import com.rubix.Resources.APIHandler;
import com.rubix.Resources.Functions;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DidCredits {
    public static void main(String[] args) throws IOException, JSONException {

        Functions.pathSet();

        URL syncobj = new URL(System.getProperty("credits.url", "http://192.168.1.226:9595/assigncredits"));
        System.out.println("Sending to " + syncobj);
        HttpURLConnection synccon = (HttpURLConnection) syncobj.openConnection();

        synccon.setRequestMethod("POST");
        synccon.setRequestProperty("User-Agent", "signer");
        synccon.setRequestProperty("Content-Type", "application/json");

        synccon.setDoOutput(true);

        // getOutputStream opens the connection before the file is read, so a read or parse failure
        // below leaves it unused.
        DataOutputStream syncWR = new DataOutputStream(synccon.getOutputStream());

        String content = Functions.readFile(Functions.WALLET_DATA_PATH.concat("QuorumSignedTransactions.json"));

        JSONArray contentArray = new JSONArray(content);

        int count = 0;

        for(int j = 0; j < contentArray.length(); j++) {
            // getBoolean throws JSONException when an entry lacks minestatus, so one bad entry
            // stops the whole run.
            if(!contentArray.getJSONObject(j).getBoolean("minestatus")) {
                count += 1;
            }
        }

        JSONArray accountInfo = APIHandler.accountInformation();
        JSONObject accountObject = accountInfo.getJSONObject(0);

        JSONObject object = new JSONObject();

        object.put("didHash", accountObject.getString("did"));
        object.put("credits", count);

        // writeBytes writes only the low byte of each character, which is exact only for ASCII
        // content such as the DID and the count.
        syncWR.writeBytes(object.toString());

        syncWR.flush();
        syncWR.close();

        // Reading the response code completes the request; the response body is never read.
        int responseCodeSYNC = synccon.getResponseCode();

        System.out.println("Response: " + responseCodeSYNC);



    }
}
