/*
 * Backs up and resets three wallet files under a root folder chosen by operating system.
 * BNK00.json and TransactionHistory.json are each copied to a dated backup file and then
 * overwritten with "[]". QuorumSignedTransactions.json is copied the same way, then cut down to
 * the entries whose minestatus is false. main calls setDir first because every path is built from
 * dirPath.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class Main {

    /**
     * Stays empty until setDir runs, and the paths below would then be relative to the working
     * directory.
     */
    public static String dirPath = "";

    /**
     * Copies one byte per call on unbuffered streams, which is slow for large files. Opening the
     * output creates the destination or truncates it.
     */
    public static void copyContent(File source, File destination) throws Exception {

        try (FileInputStream in = new FileInputStream(source);
             FileOutputStream out = new FileOutputStream(destination)) {

            int n;

            // read() function to read the
            // byte of data
            while ((n = in.read()) != -1) {

                // write() function to write
                // the byte of data
                out.write(n);
            }

        }

        System.out.println("File Copied");
    }

    /**
     * Reads the whole file, keeps only the entries whose minestatus is false and overwrites the
     * same file with them. A missing minestatus throws before the writer is opened, so the file
     * stays intact.
     */
    public static void backupProofCredits(File file) throws IOException, JSONException {

        int i;
        StringBuilder fileContent = new StringBuilder();
        FileReader fileReader = new FileReader(file);

        while ((i = fileReader.read()) != -1) {
            fileContent.append((char) i);
        }

        fileReader.close();

        JSONArray contentArray = new JSONArray(fileContent.toString());

        JSONArray finalArray = new JSONArray();

        for(int j = 0; j < contentArray.length(); j++) {

            if(!contentArray.getJSONObject(j).getBoolean("minestatus")) {
                finalArray.put(contentArray.getJSONObject(j));
            }

        }

        FileWriter fileWriter = new FileWriter(file);

        fileWriter.write(finalArray.toString());
        fileWriter.close();

    }

    public static void main(String[] args) throws Exception {

        setDir();

        // One timestamp names all three backup files of a run, so they can be matched later.
        // Colons are replaced, as Windows file names cannot hold them.
        String backupDate = new Date().toString().replace(':', '-');

        // A fixed order is kept for each file: create the backup folder, copy, then reset.
        File source = new File(dirPath.concat("PaymentsApp/BNK00.json"));
        File backup = new File(dirPath.concat("PaymentsApp/Backup/BNK00/"));

        if(!backup.exists()) {
            backup.mkdirs();
        }

        String backupLocation = dirPath.concat("PaymentsApp/Backup/BNK00/BNK00_".concat(backupDate).concat(".json"));
        File backupFile = new File(backupLocation);
        
        if(backupFile.exists()) {
            backupFile.createNewFile();
        }

        // The copy comes before the reset, so a failed copy throws and leaves the source
        // unchanged.
        copyContent(source, backupFile);

        
        // FileWriter truncates the file, and "[]" leaves a valid empty JSON array.
        FileWriter emptyFile = new FileWriter(source);

        emptyFile.write("[]");
        emptyFile.close();

        source = new File(dirPath.concat("Wallet/WALLET_DATA/TransactionHistory.json"));
        backup = new File(dirPath.concat("Wallet/WALLET_DATA/Backup/TransactionHistory/"));

        if(!backup.exists()) {
            backup.mkdirs();
        }

        // The same backupDate is reused so this backup can be matched with the BNK00 one.
        backupFile = new File(dirPath.concat("Wallet/WALLET_DATA/Backup/TransactionHistory/TransactionHistory_".concat(backupDate).concat(".json")));
        
        copyContent(source, backupFile);

        emptyFile = new FileWriter(source);

        emptyFile.write("[]");
        emptyFile.close();

        source = new File(dirPath.concat("Wallet/WALLET_DATA/QuorumSignedTransactions.json"));
        backup = new File(dirPath.concat("Wallet/WALLET_DATA/Backup/QuorumSignedTransactions/"));

        if(!backup.exists()) {
            backup.mkdirs();
        }
        
        backupFile = new File(dirPath.concat("Wallet/WALLET_DATA/Backup/QuorumSignedTransactions/QuorumSignedTransactions_".concat(backupDate).concat(".json")));

        copyContent(source, backupFile);

        // Unlike the other two files, this one is filtered rather than emptied.
        backupProofCredits(source);

    }

    /**
     * The checks use contains on os.name, in the order Windows, Mac, Linux. Any other system
     * prints a message and exits with status 0, so main never continues with an empty dirPath.
     */
    public static void setDir() {

        String OSName = getOsName();

        if (OSName.contains("Windows")) {
            dirPath = "C:\\Rubix\\";
        }

        else if(OSName.contains("Mac")){
            dirPath = "/Applications/Rubix/";
        }

        else if(OSName.contains("Linux")) {
            // If whoami gives no output, readLine returns null and the path becomes
            // "/home/null/Rubix/".
            dirPath = "/home/" + getSystemUser() + "/Rubix/";
        }

        else {
            System.out.println("OS not recognised");
            System.exit(0);
        }
    }

    /**
     * Runs whoami through bash -c on Mac and Linux or cmd.exe /c on Windows and returns the first
     * output line. If the command fails or is interrupted, it prints the stack trace and returns
     * "".
     */
    public static String getSystemUser() {

        String lineID = "";

        try {

            String OS = getOsName();

            String[] command = new String[3];

            if (OS.contains("Mac") || OS.contains("Linux")) {
                command[0] = "bash";
                command[1] = "-c";
            } else if (OS.contains("Windows")) {
                command[0] = "cmd.exe";
                command[1] = "/c";
            }
            command[2] = "whoami";

            // running the whoami command to retrieve the
            // name of the current user

            Process processID = Runtime.getRuntime().exec(command);

            // creating inputstream from the process thread

            InputStreamReader inputStreamReader = new InputStreamReader(processID.getInputStream());

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            // The output is read before waitFor, so the process is not left waiting on a full
            // output pipe.
            lineID = bufferedReader.readLine();

            processID.waitFor();

            inputStreamReader.close();

            bufferedReader.close();

        } catch (InterruptedException | IOException e) {

            e.printStackTrace();

        }

        return lineID;
    }

    public static String getOsName() {
        return System.getProperty("os.name");
    }

}
