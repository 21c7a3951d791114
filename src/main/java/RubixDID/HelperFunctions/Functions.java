package RubixDID.HelperFunctions;

import java.io.File;

/**
 * The DID helper: the wallet helper's paths and files on the same node folder, with the tokens
 * folder beside them.
 */
public class Functions extends com.rubix.Resources.Functions {

    public static String TOKENS_PATH = "";

    public static void pathSet() {

        // The parent's pathSet runs first because TOKENS_PATH is built from the dirPath it sets.
        com.rubix.Resources.Functions.pathSet();

        TOKENS_PATH = dirPath + "Wallet/TOKENS/";
    }

    public static void writeToFile(File file, String text, boolean append) {
        writeToFile(file.getPath(), text, append);
    }
}
