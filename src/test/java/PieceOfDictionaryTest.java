/*
 * Drives the whole application as a user would: the MIDlet is started once in a headless emulator,
 * and each test resets the main screen to English and the first dictionary. Key presses and screen
 * changes are queued on the display's event thread with callSerially; current waits for that queue
 * to drain before a test reads the screen. Tests that replace the language or dictionary lists put
 * in their own paths, and some write files under "/test".
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

/**
 * The screens and keys as a user works them, through the MIDlet started in MicroEmulator's headless
 * mode.
 */
public class PieceOfDictionaryTest {
    /**
     * The en-ru keys in sorted order, so a key's index here is its entry's position in the
     * dictionary.
     */
    static final String[] KEYS = {"apple", "bird", "book", "cat", "city", "dog", "house", "moon", "river",
            "sun", "table", "tree", "water", "window"}; // en-ru
    static PieceOfDictionary midlet;
    static Display display;
    static MainCanvas canvas;
    static Displayable shownAtStart;

    static void start() throws InterruptedException {
        // The MIDlet is started only once per JVM, whichever test class runs first.
        if (PieceOfDictionary.getInstance() != null)
            return;
        // Runs the emulator headless with the system class loader, so the test and the MIDlet
        // share the same static instances, and reads MIDlet properties such as MIDlet-Version from
        // the jad.
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "PieceOfDictionary",
                "--propertiesjad", "PieceOfDictionary.jad"});
        midlet = PieceOfDictionary.getInstance();
        display = Display.getDisplay(midlet);
        canvas = MainCanvas.getInstance();
        // Captured before any @Before changes the screen, so it records what startApp itself
        // showed.
        shownAtStart = current();
    }

    /** Writes a file where the tests' resources are found, under /test. */
    static void write(String path, byte[] content) throws Exception {
        // Resolves the root the resources are loaded from, so a file written as "x" is read by the
        // code as "/test/x".
        File file = new File(new File(PieceOfDictionaryTest.class.getResource("/").toURI()), "test/" + path);
        file.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(content);
        stream.close();
    }

    /** The current screen, once the screens asked for before are shown. */
    static Displayable current() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The runnable runs only after the events queued before it, so once it counts down,
        // earlier setCurrent and keyPressed calls have taken effect. The wait is bounded at 5
        // seconds, and its result is ignored.
        display.callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        return display.getCurrent();
    }

    /** Presses the key (as MicroEmulator does, in its event thread) the times given. */
    static void press(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++)
            display.callSerially(() -> canvas.keyPressed(keyCode));
        current();
    }

    static int key(int gameAction) {
        // Gives the key code the canvas maps to this game action, so getGameAction in keyPressed
        // maps it back.
        return canvas.getKeyCode(gameAction);
    }

    static void assertOpened(String key, String translation) throws InterruptedException {
        Form form = (Form)current();
        assertEquals(key, form.getTitle());
        // open appends the translation as the Form's first item, which MIDP stores as a
        // StringItem.
        assertEquals(translation, ((StringItem)form.get(0)).getText());
    }

    static String alertText() throws InterruptedException {
        return ((Alert)current()).getString();
    }

    static Vector paths(String[] paths) {
        Vector result = new Vector();
        for (int i = 0; i < paths.length; i++)
            result.addElement(paths[i]);
        return result;
    }

    @Before
    public void showMainCanvas() throws InterruptedException {
        start();
        Language.setCurrent("English");
        display.setCurrent(canvas);
        // setDictionary runs find(""), so each test begins with an empty word, the first entry
        // selected and the cache emptied.
        display.callSerially(() -> canvas.setDictionary(LexicalBase.getInstance().getDictionaries()[0]));
        current();
    }

    @Test
    public void startShowsMainCanvasOnTheFirstDictionary() {
        // Compared with the screen captured at start, not the one @Before shows.
        assertSame(canvas, shownAtStart);
        assertEquals("English", Language.getCurrentLanguageName());
        // Parsed from the jad's MIDlet-Version by getVersion.
        assertArrayEquals(new int[] {1, 0, 0}, midlet.version);
        Dictionary[] dictionaries = LexicalBase.getInstance().getDictionaries();
        assertEquals(2, dictionaries.length);
        assertEquals("English-Russian", dictionaries[0].toString());
        assertEquals("Русско-английский", dictionaries[1].toString());
        assertSame(dictionaries[0], canvas.dictionary);
        assertEquals("Languages", canvas.commands[0].getLabel());
        assertEquals("Exit", canvas.commands[canvas.commands.length - 1].getLabel());
    }

    @Test
    public void languagesListSwitchesEveryLabel() throws InterruptedException {
        midlet.showLanguages();
        List list = (List)current();
        assertEquals("English", list.getString(0));
        assertEquals("Russian (translated by Анна Смирнова)", list.getString(1));
        assertEquals(0, list.getSelectedIndex());
        list.setSelectedIndex(1, true);
        // Selecting from the languages list must relabel both the canvas commands and the MIDlet's
        // back command, as the asserts below check, and then return to the canvas.
        midlet.commandAction(List.SELECT_COMMAND, list);
        assertEquals("Русский", Language.getCurrentLanguageName());
        assertSame(canvas, current());
        assertEquals("Языки", canvas.commands[0].getLabel());
        assertEquals("Назад", midlet.backCommand.getLabel());
        midlet.showLanguages();
        // Reopening shows the names in the new language, with the current language, now at index
        // 1, selected.
        assertEquals("Английский", ((List)current()).getString(0));
        assertEquals(1, ((List)current()).getSelectedIndex());
    }

    @Test
    public void browsingScrollsAndStopsAtTheEnds() throws InterruptedException {
        int last = KEYS.length - 1;
        // More entries than rows, so going to the end must scroll.
        assertTrue(canvas.rows < last);
        // The last press is refused by move, because entry(last + 1) is null.
        press(key(Canvas.DOWN), last + 1);
        assertEquals(last, canvas.selected);
        assertEquals(KEYS[last], canvas.entry(canvas.selected)[0]);
        // Each step past the bottom row advances top by one, so the last entry ends up on the
        // bottom row: top = last - rows + 1.
        assertEquals(KEYS[last - canvas.rows + 1], canvas.entry(canvas.top)[0]);
        // Going up, top follows the selection once it rises above the first visible row, so at
        // selection 1, top is also 1.
        press(key(Canvas.UP), last - 1);
        assertEquals(1, canvas.selected);
        assertEquals(KEYS[1], canvas.entry(canvas.top)[0]);
        // The second press is refused at entry 0.
        press(key(Canvas.UP), 2);
        assertEquals(0, canvas.top);
        assertEquals(0, canvas.selected);
        assertEquals(KEYS[0], canvas.entry(0)[0]);
    }

    @Test
    public void fireOpensTheSelectedEntry() throws InterruptedException {
        press(key(Canvas.DOWN), 1);
        press(key(Canvas.FIRE), 1);
        assertOpened("bird", "птица");
    }

    @Test
    public void typedAlphabetCharactersLookUpTheWord() throws InterruptedException {
        press('w', 1);
        press('i', 1);
        assertEquals("wi", canvas.word);
        // "window" is the first key not before "wi".
        assertEquals("window", canvas.entry(canvas.selected)[0]);
        // Neither character is expected to be in the en-ru alphabet, so the word is left
        // unchanged.
        press('я', 1);
        press('1', 1);
        assertEquals("wi", canvas.word);
        press(key(Canvas.LEFT), 1);
        assertEquals("w", canvas.word);
        // Dropping the last character searches again, and "water" is the first key not before "w".
        assertEquals("water", canvas.entry(canvas.selected)[0]);
        press(key(Canvas.FIRE), 1);
        assertEquals("", canvas.word);
        press('z', 1);
        // No key is at or after "z"; the binary search then ends with low at the last index, so
        // the last entry is selected.
        assertEquals(KEYS.length - 1, canvas.selected);
    }

    @Test
    public void historyListsOpenedEntriesNewestFirst() throws InterruptedException {
        // Earlier tests' FIRE presses filled the shared history, so it is replaced with an empty
        // one.
        canvas.history = new LimitedVector(10);
        midlet.showHistory();
        assertEquals(0, ((List)current()).size());
        // FIRE leaves the selection where it is, so the three rounds open bird, book and cat in
        // turn.
        for (int i = 0; i < 3; i++) {
            press(key(Canvas.DOWN), 1);
            press(key(Canvas.FIRE), 1);
        }
        midlet.showHistory();
        List list = (List)current();
        assertEquals(3, list.size());
        assertEquals("cat", list.getString(0));
        assertEquals("bird", list.getString(2));
        list.setSelectedIndex(1, true);
        // A history selection opens the entry itself instead of returning to the canvas.
        midlet.commandAction(List.SELECT_COMMAND, list);
        assertOpened("book", "книга");
    }

    @Test
    public void chosenDictionaryIsShown() throws InterruptedException {
        // A non-empty word is typed first, so the test shows that switching dictionaries clears
        // it.
        press('c', 1);
        midlet.showDictionaries();
        List list = (List)current();
        assertEquals("Русско-английский", list.getString(1));
        list.setSelectedIndex(1, true);
        midlet.commandAction(List.SELECT_COMMAND, list);
        assertSame(canvas, current());
        assertEquals(0, canvas.selected);
        assertEquals("", canvas.word);
        assertArrayEquals(new String[] {"вода", "water"}, canvas.entry(0));
    }

    @Test
    public void badLanguageFilesAreReportedAndTheRestLoads() throws Exception {
        // Both files share the same header; the first has no closing tag and is expected to fail,
        // while the second parses but holds a foreign attribute and a keyless inscription.
        String head = "<?xml version=\"1.0\"?><PieceOfDictionary_language iso_name=\"xx\" version=\"1.0\">";
        write("unparsable.xml", (head + "<inscription key=\"exit\">no name</inscription>").getBytes("UTF-8"));
        write("odd.xml", (head + "<name>Odd</name><inscription key=\"exit\">Leave</inscription>"
                + "<inscription lang=\"xx\" key=\"back\">Return</inscription><inscription>keyless</inscription>"
                + "</PieceOfDictionary_language>").getBytes("UTF-8"));
        try {
            Language.setLanguagesPaths(paths(new String[] {"/test/unparsable.xml", "/languages/en.xml", "/test/odd.xml"}));
            // The failing file is reported by path and left out of the names, and the other two
            // still load.
            assertTrue(alertText().indexOf("/test/unparsable.xml") >= 0);
            assertArrayEquals(new String[] {"English", "Odd"}, Language.getLanguagesNames());
            // Restoring the canvas closes the first alert, so the messages about "Odd" go to a new
            // alert instead of being appended to the old one by showError.
            display.setCurrent(canvas);
            current();
            Language.setCurrent("Odd");
            assertTrue(alertText().indexOf("unknown attribute: lang=\"xx\"") >= 0);
            assertTrue(alertText().indexOf("inscription \"keyless\" key not found") >= 0);
            // Despite the reported problems, the valid inscriptions of "Odd" are still used.
            assertEquals("Leave", Language.getCurrentLanguageInscription("exit"));
            assertEquals("Return", Language.getCurrentLanguageInscription("back"));
        } finally {
            // Puts the standard list back for the tests that follow.
            Language.setLanguagesPaths(paths(new String[] {"/languages/ru.xml", "/languages/en.xml"}));
        }
    }

    @Test
    public void missingDictionaryIsReportedAndTheOthersLoad() throws Exception {
        LexicalBase.setDictionariesPaths(paths(new String[] {"/dictionaries/ru-en", "/nothing", "/dictionaries/en-ru"}));
        // The constructor is private, so reflection builds a fresh LexicalBase that reads the new
        // paths.
        Constructor constructor = LexicalBase.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Dictionary[] dictionaries = LexicalBase.dictionariesOf((LexicalBase)constructor.newInstance());
        assertTrue(alertText().startsWith("No dictionary \"/nothing\": java.io.IOException"));
        // The missing path is dropped, and although ru-en was listed first, English-Russian is
        // expected first.
        assertEquals(2, dictionaries.length);
        assertEquals("English-Russian", dictionaries[0].toString());
    }
}
