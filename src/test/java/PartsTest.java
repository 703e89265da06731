/*
 * Tests the lower layers on their own: the chunked and single-file readers, the LRU window, the
 * wrap-around history vector, the alphabet matching and the MIDlet's static helpers. Some data is
 * written to disk by the tests through PieceOfDictionaryTest.write and read back under
 * "/test/...".
 */
import static org.junit.Assert.*;

import java.io.EOFException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The readers, the cache, the history and the helpers beneath the screens, partly on data the tests
 * write.
 */
public class PartsTest {
    /**
     * Starts the same MIDlet as PieceOfDictionaryTest; start returns at once if an instance
     * already exists, so both classes share one, which versions needs for getVersion.
     */
    @BeforeClass
    public static void start() throws InterruptedException {
        PieceOfDictionaryTest.start();
    }

    @Test
    public void colonyReadsAcrossChunksForwardAndBackAndCloses() throws Exception {
        // Chunk 0 gets the first 0x5000 bytes and chunk 1 the last 8, so the two-byte character at
        // 0x4FFF is split between the chunks and must be joined by the reader.
        byte[] text = new byte[0x5008];
        for (int i = 0; i < text.length; i++)
            text[i] = 'a';
        System.arraycopy("start\n".getBytes("UTF-8"), 0, text, 0, 6);
        System.arraycopy("я\nbc\nend".getBytes("UTF-8"), 0, text, 0x4FFF, 9); // я: 0x4FFF и 0x5000
        byte[] chunk = new byte[0x5000];
        System.arraycopy(text, 0, chunk, 0, 0x5000);
        PieceOfDictionaryTest.write("colony/0", chunk);
        chunk = new byte[8];
        System.arraycopy(text, 0x5000, chunk, 0, 8);
        PieceOfDictionaryTest.write("colony/1", chunk);

        EasyReadingFilesColony colony = new EasyReadingFilesColony("/test/colony");
        assertEquals('я', colony.seek(0x4FFF).readUTF8Char());
        assertEquals("bc", colony.readUTF8String());
        assertEquals("end", colony.readUTF8String());
        // 0x5000 holds the character's second byte and 0x5001 the line break, so 0x5002 is the
        // first byte of "bc" inside chunk 1.
        assertEquals("bc", colony.seek(0x5002).readUTF8String());
        assertEquals("start", colony.seek(0).readUTF8String());
        // Reading one character from 0x4FFE must advance the pointer by exactly its single byte,
        // to 0x4FFF.
        assertEquals('a', colony.seek(0x4FFE).readUTF8Char());
        assertEquals(0x4FFF, colony.getFilePointer());
        // A fresh colony jumps straight into chunk 1, so close is tested with chunk 0 never read.
        colony = new EasyReadingFilesColony("/test/colony");
        assertEquals("bc", colony.seek(0x5002).readUTF8String());
        colony.close(); // кусок 0 не открыт
    }

    @Test
    public void readUTF8StringSkipsBOMAndEndsAtEndOfFile() throws Exception {
        // "\r\n" must end "one" without a trailing '\r', and "two" is ended by the end of the file
        // rather than a line break.
        PieceOfDictionaryTest.write("bom.txt", "\uFEFFone\r\ntwo".getBytes("UTF-8"));
        EasyReadingFile file = new EasyReadingSolitaryFile("/test/bom.txt").skipBOM();
        assertEquals("one", file.readUTF8String());
        assertEquals("two", file.readUTF8String());
        try {
            file.readUTF8String();
            fail();
        } catch (EOFException e) {}
        PieceOfDictionaryTest.write("plain.txt", "one".getBytes("UTF-8"));
        // Without a BOM, skipBOM must leave the first characters in place.
        assertEquals("one", new EasyReadingSolitaryFile("/test/plain.txt").skipBOM().readUTF8String());
    }

    /** Reads the window first..first + 2 and checks each element is its index's. */
    static void assertWindow(LRUCache cache, int first) throws IndexOutOfSomeBoundsException {
        for (int index = first; index < first + 3; index++)
            assertEquals(Integer.valueOf(index), cache.elementAt(index));
    }

    @Test
    public void lruCacheMovesItsWindowWithinTwoCapacities() throws Exception {
        int[] loads = {0};
        // The loader counts each call, so the asserts measure how many elements the cache actually
        // had to fetch.
        LRUCache cache = new LRUCache(3, index -> {
            loads[0]++;
            return Integer.valueOf(index);
        });
        assertWindow(cache, 10);
        assertWindow(cache, 10);
        assertEquals(3, loads[0]);
        assertWindow(cache, 8); // назад на 2
        // Only 8 and 9 are fetched, since 10 is still held: 3 + 2 = 5.
        assertEquals(5, loads[0]);
        assertWindow(cache, 13); // вперёд на 5 - в пределах двух ёмкостей, затем на 1
        assertEquals(8, loads[0]);
        // From the window at 13, index 10 (three back) and 19 (six forward) are refused with the
        // exception, and the window stays readable afterwards.
        for (int index : new int[] {10, 19}) // назад на ёмкость, вперёд на две
            try {
                cache.elementAt(index);
                fail();
            } catch (IndexOutOfSomeBoundsException e) {}
        assertWindow(cache, 13);
    }

    @Test
    public void limitedVectorKeepsTheNewestAfterWrappingRound() {
        LimitedVector vector = new LimitedVector(3);
        for (int i = 1; i <= 7; i++)
            vector.addElement(Integer.valueOf(i));
        assertEquals(3, vector.size());
        // Index 0 is the newest element; after seven additions to a capacity of 3, only 7, 6 and 5
        // remain.
        assertEquals(Integer.valueOf(7), vector.elementAt(0));
        assertEquals(Integer.valueOf(5), vector.elementAt(2));
        // Indices outside the vector yield null instead of throwing.
        assertNull(vector.elementAt(3));
        assertNull(vector.elementAt(-1));
    }

    @Test
    public void alphabetIsTheFirstHoldingEveryKeyCharacterElseTheKeysCharacters() throws Exception {
        Dictionary dictionary = new Dictionary("/dictionaries/en-ru");
        String latin = "abcdefghijklmnopqrstuvwxyz";
        // "apple" lacks most key characters, so the Latin alphabet is taken and "zyx" is never
        // looked at.
        dictionary.matchKeysCharsAndAlphabet(new char[][] {"apple".toCharArray(), latin.toCharArray(), "zyx".toCharArray()});
        assertEquals(latin, dictionary.alphabet);
        dictionary.matchKeysCharsAndAlphabet(new char[][] {"apple".toCharArray()});
        // The fallback is the keys' characters in order of first appearance, keys in file order:
        // "apple", "bird", "book" and so on.
        assertEquals("aplebirdokctyghusmnvw", dictionary.alphabet);
    }

    @Test
    public void replaceAndSort() {
        assertEquals("x1y1", PieceOfDictionary.replace("x%1y%1", "%1", "1"));
        assertEquals("xy", PieceOfDictionary.replace("xy", "%1", "1"));
        Object[] array = {"c", "a", "b", "a"};
        PieceOfDictionary.sort(array);
        assertArrayEquals(new Object[] {"a", "a", "b", "c"}, array);
    }

    @Test
    public void versions() {
        PieceOfDictionary midlet = PieceOfDictionary.getInstance();
        assertArrayEquals(new int[] {1, 12, 3}, midlet.getVersion("1.12.3"));
        assertArrayEquals(new int[] {7}, midlet.getVersion("7"));
        assertEquals("1.12.3", PieceOfDictionary.getVersion(new int[] {1, 12, 3}));
        // The second number decides, 3 against 2, before the missing third is reached.
        assertEquals(1, PieceOfDictionary.compareVersions(new int[] {1, 3}, new int[] {1, 2, 9}));
        assertEquals(-1, PieceOfDictionary.compareVersions(new int[] {1, 2}, new int[] {1, 2, 1}));
        // A trailing 0 equals a missing number.
        assertEquals(0, PieceOfDictionary.compareVersions(new int[] {1, 2, 0}, new int[] {1, 2}));
    }
}
