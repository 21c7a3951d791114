/*
 * Counts how many DIDs listed in Check.txt appear in Systems.json with a sys value containing
 * "mainnet", and how many with one containing "vnode", then prints both counts.
 */
import com.rubix.Resources.Functions;

import org.json.JSONArray;

public class FindItem {
    public static void main(String[] args) {
        
        Functions.pathSet();

        String systemsFile = Functions.readFile("Systems.json");

        JSONArray systemsArray = new JSONArray(systemsFile);

        String checkFile = Functions.readFile("Check.txt");
        // Any run of non-word characters separates items. Text that starts with a separator yields
        // an empty first item, which matches no DID.
        String[] checkArray = checkFile.split("\\W+");

        int jhCount = 0;
        int vCount = 0;

        for(int i = 0; i < checkArray.length; i++) {

            // Every matching entry is counted. A DID listed twice in Check.txt, or present twice
            // in Systems.json, adds more than one to the count.
            for(int j = 0; j < systemsArray.length(); j++) {
                if(systemsArray.getJSONObject(j).getString("did").equals(checkArray[i])) {
                        // "mainnet" is tested first, so a sys value containing both words counts
                        // only there.
                        if(systemsArray.getJSONObject(j).getString("sys").contains("mainnet")) {
                            jhCount += 1;
                        } else if(systemsArray.getJSONObject(j).getString("sys").contains("vnode")) {
                            vCount += 1;
                        }
                    }
                }
            }

        System.out.println("Number of systems selected as quorum from 650: " + vCount);
        System.out.println("Number of systems selected as quorum from 65: " + jhCount);

    }
}
