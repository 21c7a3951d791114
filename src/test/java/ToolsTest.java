/*
 * Runs each tool's main against files the test writes first, then checks the files and printed
 * text it leaves behind. The node-folder tests build their paths from node, which is set once
 * before any test runs. The working-folder tests use relative names. Each test writes all of its
 * own input files before running its tool, so no test depends on another's leftovers even where
 * they share a file such as BNK00.json or Systems.json. Printed output is captured through output,
 * and timestamped backups are read back through newest.
 */
import com.rubix.Resources.Functions;
import com.rubix.Resources.IPFSNetwork;
import com.sun.net.httpserver.HttpServer;

import io.ipfs.api.IPFS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs each tool as a user does. The node folder tools use the folder that setDir finds; the
 * others run in Surefire's working folder.
 */
class ToolsTest {

    /**
     * Tests append relative names like "PaymentsApp/BNK00.json" straight onto this value, so it
     * must end with a separator.
     */
    static String node;

    /**
     * Lets a lambda calling a main that declares checked exceptions be passed to output.
     */
    interface Tool {
        void run() throws Exception;
    }

    @BeforeAll
    static void nodeFolder() {
        // Runs once, before every test, so node is set by the time any node-folder test builds a
        // path.
        Main.setDir();
        node = Main.dirPath;
    }

    /**
     * Parent folders are created first, so a test can write into Banks/ or a DID folder that does
     * not exist yet. Files.writeString then replaces any earlier content.
     */
    static void write(String path, String text) throws Exception {
        Path file = Paths.get(path);
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        Files.writeString(file, text);
    }

    static String read(String path) throws Exception {
        return Files.readString(Paths.get(path));
    }

    /**
     * System.out is swapped for an autoflushing buffer and restored in finally, even if the tool
     * throws, so later tests print normally again.
     */
    static String output(Tool tool) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            tool.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    /**
     * The folder must exist and hold at least one file, or files is null or files[0] fails. With
     * >=, a later-listed file wins a tie in modification time.
     */
    static String newest(String folder) throws Exception {
        File[] files = new File(folder).listFiles();
        File newest = files[0];
        for (File file : files) {
            if (file.lastModified() >= newest.lastModified()) {
                newest = file;
            }
        }
        // Windows file names hold no colon.
        assertFalse(newest.getName().contains(":"));
        return read(newest.getPath());
    }

    // The node folder

    @Test
    void mainBacksUpAndResetsTheNodeFiles() throws Exception {
        // nanoTime makes each run's content unique, so a backup left by an earlier run cannot
        // match by chance.
        String bank = "[\"Qm" + System.nanoTime() + "\"]";
        String quorum = "[{\"minestatus\":true},{\"minestatus\":false,\"n\":" + System.nanoTime() + "}]";
        write(node + "PaymentsApp/BNK00.json", bank);
        write(node + "Wallet/WALLET_DATA/TransactionHistory.json", "[{\"txn\":1}]");
        write(node + "Wallet/WALLET_DATA/QuorumSignedTransactions.json", quorum);

        Main.main(new String[0]);

        // Expected: the bank and history reset to [], the quorum file keeps only the minestatus
        // false entry, and each backup folder's newest file holds the pre-run content.
        assertEquals("[]", read(node + "PaymentsApp/BNK00.json"));
        assertEquals("[]", read(node + "Wallet/WALLET_DATA/TransactionHistory.json"));
        JSONArray pruned = new JSONArray(read(node + "Wallet/WALLET_DATA/QuorumSignedTransactions.json"));
        assertEquals(1, pruned.length());
        assertFalse(pruned.getJSONObject(0).getBoolean("minestatus"));
        assertEquals(bank, newest(node + "PaymentsApp/Backup/BNK00"));
        assertEquals("[{\"txn\":1}]", newest(node + "Wallet/WALLET_DATA/Backup/TransactionHistory"));
        assertEquals(quorum, newest(node + "Wallet/WALLET_DATA/Backup/QuorumSignedTransactions"));
    }

    @Test
    void addTokenHashWrapsEachHash() throws Exception {
        // Each bare hash string should become {"tokenHash": hash}, keeping the order.
        write(node + "PaymentsApp/BNK00.json", "[\"Qm1\",\"Qm2\"]");

        AddTokenHash.main(new String[0]);

        assertEquals("[{\"tokenHash\":\"Qm1\"},{\"tokenHash\":\"Qm2\"}]", read(node + "PaymentsApp/BNK00.json"));
    }

    @Test
    void addNodeDataFetchesMissingAndChangedImages() throws Exception {
        IPFS ipfs = new IPFS("/ip4/127.0.0.1/tcp/5001");
        // Unique image bytes give new hashes, so the DID folder cannot already exist from an
        // earlier run.
        byte[] didImage = ("did " + System.nanoTime()).getBytes();
        byte[] widImage = ("wid " + System.nanoTime()).getBytes();
        String did = ipfs.add(didImage);
        String wid = ipfs.add(widImage);
        // pathSet must run before DATA_PATH is read, or DATA_PATH is still "" and folder becomes a
        // relative path.
        Functions.pathSet();
        String folder = Functions.DATA_PATH + did + "/";

        AddNodeData.nodeData(did, wid, ipfs);

        assertArrayEquals(didImage, Files.readAllBytes(Paths.get(folder + "DID.png")));
        assertArrayEquals(widImage, Files.readAllBytes(Paths.get(folder + "PublicShare.png")));

        // The folder exists now: a missing image is fetched and a changed one replaced.
        Files.delete(Paths.get(folder + "DID.png"));
        // The second run covers a DID folder that already exists: one image is missing and the
        // other differs from its IPFS content.
        write(folder + "PublicShare.png", "changed");

        AddNodeData.nodeData(did, wid, ipfs);

        assertArrayEquals(didImage, Files.readAllBytes(Paths.get(folder + "DID.png")));
        assertArrayEquals(widImage, Files.readAllBytes(Paths.get(folder + "PublicShare.png")));
    }

    @Test
    void findExtraTokensMovesTokensWithNoFile() throws Exception {
        // The helper's pathSet also runs the wallet pathSet, so both PAYMENTS_PATH and TOKENS_PATH
        // are set.
        RubixDID.HelperFunctions.Functions.pathSet();
        String payments = RubixDID.HelperFunctions.Functions.PAYMENTS_PATH;
        // QmKept has a file under TOKENS and QmGone does not. QmGone should therefore leave BNK00
        // and be appended after the existing QmEarlier entry.
        write(RubixDID.HelperFunctions.Functions.TOKENS_PATH + "QmKept", "token");
        write(payments + "BNK00.json", "[{\"tokenHash\":\"QmKept\"},{\"tokenHash\":\"QmGone\"}]");
        write(payments + "MissingTokens.json", "[{\"tokenHash\":\"QmEarlier\"}]");

        FindExtraTokens.main(new String[0]);

        assertEquals("[{\"tokenHash\":\"QmKept\"}]", read(payments + "BNK00.json"));
        assertEquals("[{\"tokenHash\":\"QmEarlier\"},{\"tokenHash\":\"QmGone\"}]", read(payments + "MissingTokens.json"));
    }

    @Test
    void didCreditsPostsTheUnminedCount() throws Exception {
        // Two of the three entries have minestatus false, so the posted credits must be 2.
        write(node + "Wallet/WALLET_DATA/QuorumSignedTransactions.json",
                "[{\"minestatus\":false},{\"minestatus\":true},{\"minestatus\":false}]");
        write(node + "DATA/DID.json", "[{\"did\":\"QmNodeDid\"}]");
        StringBuilder received = new StringBuilder();
        // Port 0 lets the OS choose a free port. The credits.url property below points the tool at
        // that port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/assigncredits", exchange -> {
            received.append(new String(exchange.getRequestBody().readAllBytes()));
            // A length of -1 sends the 200 response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("credits.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/assigncredits");
        try {
            assertTrue(output(() -> DidCredits.main(new String[0])).contains("Response: 200"));
        } finally {
            server.stop(0);
        }

        // received is parsed only after server.stop, once the handler has appended the request
        // body.
        JSONObject body = new JSONObject(received.toString());
        assertEquals("QmNodeDid", body.getString("didHash"));
        assertEquals(2, body.getInt("credits"));
    }

    // The working folder

    @Test
    void changeStructureMovesTokensUnderNewHashes() throws Exception {
        String root = "C:\\Users\\jdoe\\Desktop\\TestnetTokens\\";
        // %064d pads nanoTime to 64 digits, so the first content is 70 characters and the second
        // 64. Either way the expected token is "00" plus the last 64 characters, which here are
        // the padded digits.
        String[] contents = {"longer" + String.format("%064d", System.nanoTime()), String.format("%064d", System.nanoTime())};
        for (int i = 0; i < 2; i++) {
            // Paths keep the same backslash-then-slash form in every write and read, so they
            // resolve to the same file on any OS.
            write(root + "TOKENS\\/Qm" + i, contents[i]);
            write(root + "TOKENCHAINS\\/Qm" + i + ".json", "[" + i + "]");
        }
        // "other" is not a Qm name, and the test expects it left where it is.
        write(root + "TOKENS\\/other", "not a token");
        // Both output folders are created before the run.
        Files.createDirectories(Paths.get(root + "NewTokens\\TOKENS\\"));
        Files.createDirectories(Paths.get(root + "NewTokens\\TOKENCHAINS\\"));

        ChangeStructure.main(new String[0]);

        JSONArray hashes = new JSONArray(read(root + "NewTokens\\BNK00.json"));
        assertEquals(2, hashes.length());
        IPFS ipfs = new IPFS("/ip4/127.0.0.1/tcp/5001");
        for (int i = 0; i < 2; i++) {
            String hash = hashes.getString(i);
            String token = read(root + "NewTokens\\TOKENS\\/" + hash);
            assertTrue(hash.startsWith("Qm"));
            assertEquals("00" + contents[i].substring(contents[i].length() - 64), token);
            // Each moved token must also be retrievable from IPFS under its new hash.
            assertEquals(token, new String(ipfs.cat(hash)));
            assertEquals("[" + i + "]", read(root + "NewTokens\\TOKENCHAINS\\/" + hash + ".json"));
        }
        assertTrue(new File(root + "TOKENS\\/other").exists());
    }

    @Test
    void allSystemsConcatAppendsPairedSystems() throws Exception {
        // Repeating the 6-character string 8 times gives 48 characters, cut here to 46.
        String did1 = "QmDid1".repeat(8).substring(0, 46);
        String did2 = "QmDid2".repeat(8).substring(0, 46);
        // a.txt supplies the DIDs by line, ignoring text after a space, and b.txt supplies the IPs
        // on the matching lines. Only did1 has a DataTable row, so only the first new entry gets
        // wid and peerid.
        write("a.txt", did1 + " extra\n" + did2 + "\n");
        write("b.txt", "127.0.0.1\n127.0.0.2\n");
        write("DataTable.json", "[{\"didHash\":\"" + did1 + "\",\"walletHash\":\"QmW1\",\"peerid\":\"P1\"}]");
        write("Systems.json", "[{\"did\":\"QmOld\"}]");

        AllSystemsConcat.main(new String[0]);

        JSONArray systems = new JSONArray(read("Systems.json"));
        // There are 3 entries: the existing QmOld at index 0, then the two appended systems.
        assertEquals(3, systems.length());
        JSONObject first = systems.getJSONObject(1);
        assertEquals(did1, first.getString("did"));
        assertEquals("127.0.0.1", first.getString("ip"));
        assertEquals("jh-mainnet", first.getString("sys"));
        assertEquals("QmW1", first.getString("wid"));
        assertEquals("P1", first.getString("peerid"));
        assertFalse(systems.getJSONObject(2).has("wid"));
    }

    @Test
    void checkConflictsKeepsTheLastEntryOfEachDid() throws Exception {
        // A occurs at n=1, 3 and 5. Keeping the last of each DID leaves B(2), C(4), A(5), in that
        // order.
        write("Systems.json", "[{\"did\":\"A\",\"n\":1},{\"did\":\"B\",\"n\":2},{\"did\":\"A\",\"n\":3},"
                + "{\"did\":\"C\",\"n\":4},{\"did\":\"A\",\"n\":5}]");

        String printed = output(() -> CheckConflicts.main(new String[0]));

        JSONArray systems = new JSONArray(read("Systems.json"));
        assertEquals(3, systems.length());
        assertEquals(2, systems.getJSONObject(0).getInt("n"));
        assertEquals(4, systems.getJSONObject(1).getInt("n"));
        assertEquals(5, systems.getJSONObject(2).getInt("n"));
        // The printed 5, 2 and 3 equal the entries read, the entries dropped and the entries kept.
        assertEquals("5\n2\n3\n", printed);
    }

    @Test
    void doubleSpentTokensAreFoundThenRemoved() throws Exception {
        // File names give the system numbers 131 and 132. T1 repeats within 131, and T2 occurs in
        // both files.
        write("Banks/131.json", "[\"T1\",\"T2\",\"T3\",\"T1\"]");
        write("Banks/132.json", "[\"T4\",\"T2\",\"T5\"]");

        CheckDoubleSpent.main(new String[0]);

        // Bank.json holds each token once in first-seen order, written in List.toString form
        // rather than as JSON.
        assertEquals("[T1, T2, T3, T4, T5]", read("Bank.json"));
        JSONArray doubleSpent = new JSONArray(read("DoubleSpent.json"));
        assertEquals(2, doubleSpent.length());
        assertTrue(doubleSpent.getJSONObject(1).similar(new JSONObject("{\"system\":132,\"location\":1,\"tokenHash\":\"T2\"}")));

        RemoveDoubleSpent.main(new String[0]);

        // After removal, 131 loses its first T1 and 132 loses its T2.
        assertEquals("[\"T2\",\"T3\",\"T1\"]", read("Banks/131.json"));
        assertEquals("[\"T4\",\"T5\"]", read("Banks/132.json"));
    }

    @Test
    void checkQuorumTHPrintsTheQuorumListOfEntry120() throws Exception {
        JSONArray history = new JSONArray();
        // This builds 121 entries, indices 0 through 120, so entry 120 exists and is the last.
        for (int i = 0; i <= 120; i++) {
            history.put(new JSONObject().put("quorumList", new JSONArray().put("Q" + i)));
        }
        write("TransactionHistory.json", history.toString());

        assertEquals("[\"Q120\"]\n", output(() -> CheckQuorumTH.main(new String[0])));
    }

    @Test
    void findItemCountsCheckedDidsBySystem() throws Exception {
        write("Systems.json", "[{\"did\":\"D1\",\"sys\":\"jh-mainnet\"},{\"did\":\"D2\",\"sys\":\"vnode\"},"
                + "{\"did\":\"D3\",\"sys\":\"vnode\"},{\"did\":\"D4\",\"sys\":\"other\"}]");
        // DIDs are split on commas, spaces and newlines. D1 (jh-mainnet) counts under 650 and D2
        // (vnode) under 65, while D4's "other" and the unlisted D5 count in neither.
        write("Check.txt", "D1, D2\nD4 D5");

        assertEquals("Number of systems selected as quorum from 650: 1\n"
                + "Number of systems selected as quorum from 65: 1\n", output(() -> FindItem.main(new String[0])));
    }
}
