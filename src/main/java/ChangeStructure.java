/*
 * Rebuilds a set of level-0 tokens in a new layout. Each file in TOKENS whose name starts with
 * "Qm" keeps only the last 64 characters of its content, prefixed with "00". That content is added
 * to IPFS, and the file is stored in NewTokens/TOKENS under the returned hash. The matching token
 * chain JSON is moved and renamed to the same hash. All new hashes are finally written to
 * BNK00.json.
 */
import com.rubix.Resources.Functions;
import com.rubix.Resources.IPFSNetwork;

import io.ipfs.api.IPFS;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;

public class ChangeStructure {
    public static void main(String[] args) throws JSONException, IOException {

        File source = new File("C:\\Users\\jdoe\\Desktop\\TestnetTokens\\TOKENS\\");
        File dest = new File("C:\\Users\\jdoe\\Desktop\\TestnetTokens\\NewTokens\\TOKENS\\");

        IPFS ipfs = new IPFS("/ip4/127.0.0.1/tcp/5001");

        JSONArray newL0Tokens = new JSONArray();

        int i = 0;


        // listFiles returns null when the source is not a readable directory, and the loop below
        // then throws NullPointerException.
        File[] listOfFiles = source.listFiles();   
                        
        for (File file : listOfFiles) {
            
            if (file.isFile()) {

                if(file.getName().startsWith("Qm")) {
                    
                    System.out.println("Level 0: " + i);

                    String tokenContent = Functions.readFile(source.toString().concat("/").concat(file.getName()));

                    // Content shorter than 64 characters throws StringIndexOutOfBoundsException.
                    String filterToken = tokenContent.substring(tokenContent.length() - 64);

                    // String.valueOf(0) and Integer.toHexString(0) are both "0", so the new
                    // content is "00" followed by the 64 kept characters, 66 in all.
                    String newToken = String.valueOf(0).concat(Integer.toHexString(0).concat(filterToken));

                    Functions.writeToFile("temp", newToken, false);

                    String hash = IPFSNetwork.add("temp", ipfs);
                    newL0Tokens.put(hash);

                    File oldName = new File("temp");
                    File newName = new File(hash);

                    // The result of renameTo is not checked. If the rename fails, the Files.move
                    // below throws NoSuchFileException.
                    oldName.renameTo(newName);

                    Files.move(Paths.get(hash), Paths.get(dest.toString().concat("/").concat(hash)));

                    Path sourceTChange = Paths.get("C:\\Users\\jdoe\\Desktop\\TestnetTokens\\TOKENCHAINS\\".concat("/").concat(file.getName()).concat(".json"));
                    Path targetTChange = Paths.get("C:\\Users\\jdoe\\Desktop\\TestnetTokens\\NewTokens\\TOKENCHAINS\\".concat("/").concat(hash).concat(".json"));

                    // Files.move without options throws when the chain file is missing or the
                    // target exists. By then the token file has already been moved.
                    Files.move(sourceTChange, targetTChange);

                    // The counter only numbers the progress lines.
                    i += 1;

                }
    
            }
        }

        Functions.writeToFile("C:\\Users\\jdoe\\Desktop\\TestnetTokens\\NewTokens\\BNK00.json", newL0Tokens.toString(), false);

        

    }
}
