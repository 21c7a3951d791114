package com.rubix.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.apache.log4j.Logger;

/**
 * The wallet's paths under the node folder, and reading and writing its files.
 */
public class Functions {

    public static String dirPath = "";
    public static String PAYMENTS_PATH = "";
    public static String WALLET_DATA_PATH = "";
    public static String DATA_PATH = "";
    public static String LOGGER_PATH = "";

    public static Logger FunctionsLogger = Logger.getLogger(Functions.class);

    /**
     * Sets dirPath to the node folder, as Main.setDir does; an unrecognised OS exits the process
     * with status 0.
     */
    public static void setDir() {

        String OSName = System.getProperty("os.name");

        // os.name is matched by substring in this order; each dirPath ends in a separator because
        // pathSet appends names directly.
        if (OSName.contains("Windows")) {
            dirPath = "C:\\Rubix\\";
        } else if (OSName.contains("Mac")) {
            dirPath = "/Applications/Rubix/";
        } else if (OSName.contains("Linux")) {
            // On Linux the node folder is taken to be under /home/<user>, with the user from
            // whoami.
            dirPath = "/home/" + getSystemUser() + "/Rubix/";
        } else {
            System.out.println("OS not recognised");
            System.exit(0);
        }
    }

    /**
     * Returns the first line that whoami prints, or "" if it cannot be run.
     */
    private static String getSystemUser() {

        try {
            Process process = new ProcessBuilder("whoami").start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = reader.readLine();
                return line == null ? "" : line;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void pathSet() {

        // setDir must run first: every path below is dirPath plus a folder ending in "/".
        setDir();

        PAYMENTS_PATH = dirPath + "PaymentsApp/";
        WALLET_DATA_PATH = dirPath + "Wallet/WALLET_DATA/";
        DATA_PATH = dirPath + "DATA/";
        LOGGER_PATH = dirPath + "logs/";
    }

    public static String readFile(String filePath) {

        try {
            // Bytes decode with the platform default charset; failures are rethrown unchecked, so
            // callers need no throws clause.
            return new String(Files.readAllBytes(Paths.get(filePath)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes text to the file, creating it if needed; append adds it after the present content.
     */
    public static void writeToFile(String filePath, String text, boolean append) {

        try {
            // Not appending truncates, so shorter text leaves no old tail; parent folders are not
            // created, so a missing one fails.
            Files.write(Paths.get(filePath), text.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                    append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
