/*
 * Builds system records from two text files and appends them to Systems.json. appendSystems pairs
 * the DIDs in a.txt with the IPs in b.txt by line position and tags each pair "jh-mainnet". It
 * then copies walletHash and peerid from the matching DataTable.json entry and appends the records
 * to Systems.json. printDidIps pairs DID and IP lines from two other files and prints them, then
 * prints one character of each line in Check.txt.
 */
import RubixDID.HelperFunctions.Functions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSystemsConcat {

    public static void main(String[] args) throws InterruptedException, JSONException, IOException {

        Functions.pathSet();

        appendSystems();

    }

    public static void appendSystems() throws IOException, JSONException {

        BufferedReader br = new BufferedReader(new FileReader(new File("a.txt")));

        String line;
        JSONArray didArray = new JSONArray();

        while ((line = br.readLine()) != null) {

            // Only the first 46 characters are kept, the length of a base58 IPFS hash starting
            // with Qm, so trailing text is dropped. A shorter line throws
            // StringIndexOutOfBoundsException.
            didArray.put(new JSONObject().put("did", line.substring(0, 46)));

        }

        br.close();

        JSONArray ipArray = new JSONArray();

        br = new BufferedReader(new FileReader(new File("b.txt")));

        while ((line = br.readLine()) != null) {

            ipArray.put(line);
        }

        br.close();

        JSONArray finalArray = new JSONArray();

        String dataTable = Functions.readFile("DataTable.json");

        JSONArray dataArray = new JSONArray(dataTable);

        for(int i = 0; i < didArray.length(); i++) {

            JSONObject object = didArray.getJSONObject(i);
            // Line i of b.txt goes with line i of a.txt. If b.txt has fewer lines, getString
            // throws JSONException.
            object.put("ip", ipArray.getString(i));
            object.put("sys", "jh-mainnet");

            // If several DataTable entries share the DID, the last one sets wid and peerid. If
            // none match, the record has no wid or peerid keys.
            for(int j = 0; j < dataArray.length(); j++) {

                if(dataArray.getJSONObject(j).getString("didHash").equals(object.getString("did"))) {
                    object.put("wid", dataArray.getJSONObject(j).getString("walletHash"));
                    object.put("peerid", dataArray.getJSONObject(j).getString("peerid"));
                }

            }

            finalArray.put(object);

        }

        System.out.println(finalArray.length());

        System.out.println(finalArray);

        // New records are added after the existing ones without checking for DIDs already present.
        // CheckConflicts removes such duplicates later, keeping the last entry.
        String file = Functions.readFile("Systems.json");
        JSONArray array = new JSONArray(file);

        for(int i = 0; i < finalArray.length(); i++) {
            array.put(finalArray.getJSONObject(i));
        }

        Functions.writeToFile(new File("Systems.json"), array.toString(), false);

    }

    /**
     * Unlike appendSystems, each DID line is used whole here, and nothing is written to disk.
     */
    public static void printDidIps() throws IOException, JSONException {

        BufferedReader br = new BufferedReader(new FileReader(new File("/Users/jdoe/Desktop/DID.txt")));


        String line;
        JSONArray didArray = new JSONArray();

        while ((line = br.readLine()) != null) {
   
            didArray.put(new JSONObject().put("did", line));

        }

        br.close();

        JSONArray ipArray = new JSONArray();

        br = new BufferedReader(new FileReader(new File("/Users/jdoe/Desktop/IP.txt")));

        while ((line = br.readLine()) != null) {
   
            ipArray.put(line);

        }

        br.close();

        JSONArray finalArray = new JSONArray();

        for(int i = 0; i < didArray.length(); i++) {

            JSONObject object = didArray.getJSONObject(i);
            object.put("ip", ipArray.getString(i));

            finalArray.put(object);

        }

        System.out.println(finalArray);




        BufferedReader checkReader = new BufferedReader(new FileReader(new File("/Users/jdoe/Downloads/Check.txt")));


        String checkLine;

        while ((checkLine = checkReader.readLine()) != null) {
   
            // charAt(13) throws StringIndexOutOfBoundsException on any line shorter than 14
            // characters.
            System.out.println("1 " +  checkLine.charAt(13));

        }

        checkReader.close();

    }
}
