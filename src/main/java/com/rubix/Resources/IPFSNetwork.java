package com.rubix.Resources;

import io.ipfs.api.IPFS;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class IPFSNetwork {

    /**
     * Adds the file's content to IPFS and returns its hash.
     */
    public static String add(String path, IPFS ipfs) throws IOException {
        // The whole file is read into memory before adding.
        return ipfs.add(Files.readAllBytes(Paths.get(path)));
    }

    /**
     * Writes the content of the hash to path.
     */
    public static void getImage(String hash, IPFS ipfs, String path) throws IOException {
        // An existing file at path is replaced.
        Files.write(Paths.get(path), ipfs.cat(hash));
    }
}
