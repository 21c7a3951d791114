import com.rubix.Resources.Functions;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckConflicts {
    public static void main(String[] args) {

        Functions.pathSet();

        String readFile = Functions.readFile("Systems.json");
        JSONArray jsonArray = new JSONArray(readFile);

        System.out.println(jsonArray.length());

        int count = 0;

        // Entry i is removed when a later entry has the same DID, and the entry that takes its
        // place is compared next, so each DID keeps its last entry; count is the number removed.
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject objectCompare = jsonArray.getJSONObject(i);
            for(int j = i + 1; j < jsonArray.length(); j++) {
                if(jsonArray.getJSONObject(j).getString("did").equals(objectCompare.getString("did"))) {
                    count += 1;
                    jsonArray.remove(i--);
                    break;
                }
            }
        }

        System.out.println(count);
        System.out.println(jsonArray.length());

        // Systems.json is overwritten with the entries that remain.
        Functions.writeToFile("Systems.json", jsonArray.toString(), false);

    }
}
