/*
 * Makes sure a local data folder named after a DID holds two images fetched through IPFSNetwork,
 * DID.png and PublicShare.png, and passes both to IPFSNetwork.add. main sets the paths, connects
 * to the IPFS API on localhost port 5001 and calls nodeData with two fixed hashes. If the folder
 * is missing, both images are fetched and added. If it exists, any missing image is fetched, both
 * are added, and the returned strings are compared with the given hashes. If either differs, both
 * files are deleted and fetched again.
 */
import com.rubix.Resources.Functions;
import com.rubix.Resources.IPFSNetwork;

import io.ipfs.api.IPFS;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.PropertyConfigurator;

public class AddNodeData {
    public static void main(String[] args) throws IOException {

        // Runs before nodeData, which builds every path from Functions.DATA_PATH and
        // Functions.LOGGER_PATH.
        Functions.pathSet();
        IPFS ipfs = new IPFS("/ip4/127.0.0.1/tcp/5001");

        String did = "QmajdgcgTtPFLhkxn8mASp7U6yrX9ngYrPdhY8CPqQZks7";
        String wid = "QmZtaovkmgPBmiPsUunMUotyw2CNdBUwocLkFHEVGRZ4HS";

        nodeData(did, wid, ipfs);
    }

    /**
     * The did names the folder and is also the hash of DID.png, while wid is the hash of
     * PublicShare.png. Logging is configured again on every call.
     */
    public static void nodeData(String did, String wid, IPFS ipfs) throws IOException {

        PropertyConfigurator.configure(Functions.LOGGER_PATH + "log4jWallet.properties");

        File dataFolder = new File(Functions.DATA_PATH + did + "/");

        if (!dataFolder.exists()) {

            // The folder is created first so the two images fetched next have a directory to be
            // written into.
            dataFolder.mkdirs();

            IPFSNetwork.getImage(did, ipfs, Functions.DATA_PATH + did + "/DID.png");
            IPFSNetwork.getImage(wid, ipfs, Functions.DATA_PATH + did + "/PublicShare.png");

            IPFSNetwork.add(Functions.DATA_PATH + did + "/DID.png", ipfs);
            IPFSNetwork.add(Functions.DATA_PATH + did + "/PublicShare.png", ipfs);

        } else {

            //first check if the DID and the wid are present in the particular folder's location

            File DIDFile = new File(dataFolder + "/DID.png");
            // Each image is checked on its own, so a folder holding only one image gets just the
            // other one fetched.
            File WIDFile = new File(dataFolder + "/PublicShare.png");

            if (!DIDFile.exists()) {
                //pull it
                IPFSNetwork.getImage(did, ipfs, Functions.DATA_PATH + did + "/DID.png");
            }
            if (!WIDFile.exists()) {
                //pull it
                IPFSNetwork.getImage(wid, ipfs, Functions.DATA_PATH + did + "/PublicShare.png");
            }

            //now check by add if the DID and WID hash is still the same
            String didHash = IPFSNetwork.add(Functions.DATA_PATH + did + "/DID.png", ipfs);
            // Both files are added even if they were fetched a moment ago, because the strings
            // returned here are compared with the expected hashes below.
            String widHash = IPFSNetwork.add(Functions.DATA_PATH + did + "/PublicShare.png", ipfs);

            // A mismatch in either image refreshes both, not just the one that differs.
            if (!didHash.equals(did) || !widHash.equals(wid)) {

                //if not pull the new ones and put it in the appropriate place

                Functions.FunctionsLogger.debug("New DID Created for user " + did);

                File didFile = new File(Functions.DATA_PATH + did + "/DID.png");
                File widFile = new File(Functions.DATA_PATH + did + "/PublicShare.png");

                // The results of delete are not checked, so a file that cannot be removed stays in
                // place for the fetch below.
                didFile.delete();
                widFile.delete();

                IPFSNetwork.getImage(did, ipfs, Functions.DATA_PATH + did + "/DID.png");
                IPFSNetwork.getImage(wid, ipfs, Functions.DATA_PATH + did + "/PublicShare.png");

                IPFSNetwork.add(Functions.DATA_PATH + did + "/DID.png", ipfs);
                IPFSNetwork.add(Functions.DATA_PATH + did + "/PublicShare.png", ipfs);

            }

        }

    }
}
