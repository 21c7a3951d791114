/**
 * Entry point with an empty body; running it does nothing.
 */
public class AddConsensusId {
    public static void main(String[] args) {
    }
}
