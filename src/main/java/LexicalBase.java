/*
 * Lazily builds one shared set of dictionaries from paths registered beforehand.
 * setDictionariesPaths must run before the first getInstance, and later path changes do not affect
 * an instance that already exists. Dictionaries that fail to open are reported and skipped, and
 * the rest are sorted.
 */
import java.io.IOException;
import java.util.Vector;

public final class LexicalBase {
    // ----- КОНСТАНТЫ ----- //
    public final Dictionary[] DICTIONARIES;

    // ----- СТАТИЧЕСКИЕ ПОЛЯ ----- //
    private static String[] dictionaryPaths;
    private static LexicalBase instance;

    // --- МЕТОДЫ --- //
    public final Dictionary[] getDictionaries() {
        return DICTIONARIES;
    }

    public static LexicalBase getInstance() {
        // Created on the first call and reused afterwards.
        return (instance != null) ? instance : (instance = new LexicalBase());
    }

    public final void matchKeysCharsAndAlphabets(char[][] alphabets) {
        for (int i = 0; i < DICTIONARIES.length; i++)
            DICTIONARIES[i].matchKeysCharsAndAlphabet(alphabets);
    }

    public static void setDictionariesPaths(Vector pathSet) {
        dictionaryPaths = new String[pathSet.size()];
        for (int i = 0; i < dictionaryPaths.length; i++)
            dictionaryPaths[i] = (String) pathSet.elementAt(i);
    }

    // --- КОНСТРУКТОРЫ --- //
    private LexicalBase() {
        Vector buffer = new Vector();
        for (int i = 0; i < dictionaryPaths.length; i++) {
            try {
                buffer.addElement(new Dictionary(dictionaryPaths[i]));
            } catch (IOException e) {
                // The message text comes from the current language, so Language.setCurrent must
                // have run. The failing path replaces STRING_ESCAPE[0], and the exception text is
                // appended.
                PieceOfDictionary.showError(PieceOfDictionary.replace(Language.getCurrentLanguageInscription("no_dictionary_error"),
                        PieceOfDictionary.STRING_ESCAPE[0], dictionaryPaths[i]) + e.toString());
            }
        }
        DICTIONARIES = new Dictionary[buffer.size()];
        for (int i = 0; i < DICTIONARIES.length; i++)
            DICTIONARIES[i] = (Dictionary) buffer.elementAt(i);
        PieceOfDictionary.sort(DICTIONARIES);
    }

    public static Dictionary[] dictionariesOf(LexicalBase base) {
        // Returns the same array that getDictionaries returns.
        return base.DICTIONARIES;
    }
}
