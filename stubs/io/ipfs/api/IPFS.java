/*
 * Stand-in for an IPFS node and its Java HTTP client, which cannot be had here: no daemon is
 * contacted. Added content is kept in ~/.ipfs-standin/, one file per hash, so what one run adds
 * another can fetch. A hash is the base58 multihash of the content's SHA-256 ("Qm...").
 */
package io.ipfs.api;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IPFS {

    private static final String ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    private final Path store = Paths.get(System.getProperty("user.home"), ".ipfs-standin");

    /**
     * The address is that of the node's API; the stand-in keeps its content locally instead.
     */
    public IPFS(String multiaddr) {
    }

    /**
     * Stores the content and returns its hash.
     */
    public String add(byte[] content) throws IOException {

        String hash = hash(content);
        Files.createDirectories(store);
        Files.write(store.resolve(hash), content);
        return hash;
    }

    /**
     * Returns the content of a hash that was added.
     */
    public byte[] cat(String hash) throws IOException {

        Path file = store.resolve(hash);
        if (!Files.isRegularFile(file)) {
            throw new IOException("No content for hash " + hash);
        }
        return Files.readAllBytes(file);
    }

    private static String hash(byte[] content) {

        // Hashes the raw content, unlike a real node, which hashes the UnixFS-wrapped block, so
        // real Qm hashes differ.
        byte[] multihash = new byte[34];
        multihash[0] = 0x12;
        multihash[1] = 0x20;
        try {
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(content), 0, multihash, 2, 32);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }

        StringBuilder encoded = new StringBuilder();
        BigInteger value = new BigInteger(1, multihash);
        BigInteger base = BigInteger.valueOf(58);
        while (value.signum() > 0) {
            BigInteger[] division = value.divideAndRemainder(base);
            encoded.append(ALPHABET.charAt(division[1].intValue()));
            value = division[0];
        }
        return encoded.reverse().toString();
    }
}
