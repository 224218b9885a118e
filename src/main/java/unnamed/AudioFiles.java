/*
 * Holds the fixed list of audio resource names, set once when the class loads, with fileCount kept
 * equal to its length.
 */
package unnamed;

public final class AudioFiles {

    public static final String fileNames[];
    public static final int fileCount;

    public AudioFiles() {
    }

    static {
        fileNames = (new String[] {
            "background.mid", "confirm.wav"
        });//Name of Audio File
        fileCount = fileNames.length;
    }
}
