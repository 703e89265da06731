import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * A dictionary in a directory of chunks (EasyReadingFilesColony): its name on the first line, then
 * one entry a line, key TAB translation, sorted by key. Only the entries' positions stay resident;
 * elementAt reads an entry, {key, translation}, from the file.
 */
public class Dictionary
        implements Collection, Comparable
{
    // ----- ПОЛЯ ----- //
    private EasyReadingFilesColony file;
    private String name;
    private Vector positions = new Vector(); // позиции статей (Long)
    private String keysChars = ""; // символы, из которых состоят ключи
    String alphabet;

    // --- МЕТОДЫ --- //
    public int compareTo(Object obj) { // по имени
        // Anything that is not a Dictionary counts as smaller, so a Dictionary always sorts after
        // it.
        if (obj instanceof Dictionary)
            return name.compareTo(((Dictionary)obj).name);
        return 1;
    }

    public Object elementAt(int index) throws IndexOutOfSomeBoundsException {
        if (index < 0 || index >= positions.size())
            throw new IndexOutOfSomeBoundsException();
        try {
            // Each stored position is the start of an entry's line, so reading two strings from
            // there gives the key and then the translation.
            file.seek(((Long)positions.elementAt(index)).longValue());
            return new String[] {file.readUTF8String(), file.readUTF8String()};
        } catch (IOException e) {
            PieceOfDictionary.showError("Dictionary \"" + name + "\" reading: " + e.toString());
            return null;
        }
    }

    /**
     * The alphabet becomes the first of the alphabets that holds every character the keys use,
     * else those characters themselves.
     */
    public void matchKeysCharsAndAlphabet(char[][] alphabets) {
        for (int i = 0; i < alphabets.length; i++) {
            String candidate = new String(alphabets[i]);
            // j counts down from the last key character. The loop stops at the first character the
            // candidate lacks, so j < 0 means the candidate holds them all. With no key
            // characters, the first alphabet matches at once.
            int j = keysChars.length();
            while (--j >= 0 && candidate.indexOf(keysChars.charAt(j)) >= 0);
            if (j < 0) {
                alphabet = candidate;
                return;
            }
        }
        // The key characters come in order of first appearance in the file, e.g. "apple" then
        // "bird" gives "aplebird".
        alphabet = keysChars;
    }

    public int size() {
        return positions.size();
    }

    public String toString() {
        return name;
    }

    // --- КОНСТРУКТОРЫ --- //
    /**
     * Reads the name, then in one pass the positions of the entries and the characters of their
     * keys. A directory with no chunk 0 throws IOException.
     */
    public Dictionary(String path) throws IOException {
        file = new EasyReadingFilesColony(path);
        file.skipBOM();
        name = file.readUTF8String();
        try {
            // The position is taken before the key is read, so it points at the start of the line.
            for (long position = file.getFilePointer(); ; position = file.getFilePointer()) {
                String key = file.readUTF8String(); // до TAB
                for (int i = 0; i < key.length(); i++)
                    if (keysChars.indexOf(key.charAt(i)) < 0)
                        keysChars += key.charAt(i);
                // An entry is recorded only once its key has been read, so EOF at the start of a
                // line adds no entry.
                positions.addElement(new Long(position));
                file.readUTF8String(); // перевод
            }
        } catch (EOFException e) {}
    }
}
