import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The MIDlet. Its start reads the lists of languages, dictionaries and alphabets, makes the first
 * language current and shows MainCanvas; it owns the screens beside MainCanvas.
 */
public class PieceOfDictionary
        extends MIDlet
        implements CommandListener
{
    // ----- КОНСТАНТЫ ----- //
    public static final String[] STRING_ESCAPE = {"%1", "%2"}; // маркеры, заполняемые replace

    // ----- СТАТИЧЕСКИЕ ПОЛЯ ----- //
    public static XmlPullParserFactory xmlPullParserFactory;
    private static PieceOfDictionary instance;

    // ----- ПОЛЯ ----- //
    public int[] version; // версия программы (MIDlet-Version)
    private Display display;
    Command backCommand;
    private List languagesList, dictionariesList, historyList;

    // --- СТАТИЧЕСКИЕ МЕТОДЫ --- //
    public static PieceOfDictionary getInstance() {
        // Null until the constructor runs.
        return instance;
    }

    /**
     * Compares the numbers one by one, a missing one counting as 0: 1 when the first version is
     * fresher, -1 when it is older, 0 when they are equal.
     */
    public static int compareVersions(int[] first, int[] second) {
        // The loop runs to the longer length and pads with 0, so {1, 2, 0} equals {1, 2}.
        for (int i = 0; i < first.length || i < second.length; i++) {
            int a = (i < first.length) ? first[i] : 0,
                    b = (i < second.length) ? second[i] : 0;
            if (a != b)
                return (a > b) ? 1 : -1;
        }
        return 0;
    }

    public static String getVersion(int[] version) { // {1, 2, 3} -> "1.2.3"
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < version.length; i++)
            result.append((i == 0) ? "" : ".").append(version[i]);
        return result.toString();
    }

    public static String replace(String text, String from, String to) { // заменяет все вхождения from на to
        StringBuffer result = new StringBuffer();
        int start = 0;
        // The search resumes past each match, so matches never overlap: "aa" in "aaa" is replaced
        // once.
        for (int found; (found = text.indexOf(from, start)) >= 0; start = found + from.length())
            result.append(text.substring(start, found)).append(to);
        // The text after the last match is copied as it is.
        return result.append(text.substring(start)).toString();
    }

    /**
     * Shows the message in an error alert over the current screen and returns. While an alert is
     * shown, the message is added to it.
     */
    public static void showError(String message) {
        Displayable current = instance.display.getCurrent();
        if (current instanceof Alert)
            ((Alert)current).setString(((Alert)current).getString() + '\n' + message);
        else
            showAlert(message);
    }

    /**
     * Shows the message in an error alert; dismissing it ends the MIDlet.
     */
    public static void showErrorAndExit(String message) {
        // The listener routes the alert's dismissal to commandAction, which ends the MIDlet.
        // Errors shown later are appended to this same alert, so it still ends the MIDlet.
        showAlert(message).setCommandListener(instance);
    }

    public static void sort(Object[] array) { // сортировка вставками по возрастанию (compareTo)
        for (int i = 1; i < array.length; i++) {
            Object value = array[i];
            int j = i;
            // The comparison is strict, so equal elements keep their order.
            for (; j > 0 && ((Comparable)array[j - 1]).compareTo(value) > 0; j--)
                array[j] = array[j - 1];
            array[j] = value;
        }
    }

    private static Alert showAlert(String message) { // поверх текущего экрана, а до него - поверх MainCanvas
        Alert alert = new Alert(null, message, null, AlertType.ERROR);
        // FOREVER keeps the alert up until it is dismissed, which showErrorAndExit relies on.
        alert.setTimeout(Alert.FOREVER);
        Displayable current = instance.display.getCurrent();
        // MIDP does not allow an Alert as the screen to return to, so the alert falls back to
        // MainCanvas. It also does so when nothing is shown yet.
        instance.display.setCurrent(alert, (current == null || current instanceof Alert) ? MainCanvas.getInstance() : current);
        return alert;
    }

    private static Vector readLines(String path) throws IOException { // строки файла-списка
        EasyReadingSolitaryFile file = new EasyReadingSolitaryFile(path);
        file.skipBOM();
        Vector result = new Vector();
        try {
            // Every line is read until EOF; a last line with no line break still counts.
            while (true)
                result.addElement(file.readUTF8String());
        } catch (EOFException e) {}
        file.close();
        return result;
    }

    // --- МЕТОДЫ --- //
    public void commandAction(Command command, Displayable displayable) {
        // Only alerts from showErrorAndExit have this listener, so any command on them ends the
        // MIDlet.
        if (displayable instanceof Alert) { // окно showErrorAndExit
            notifyDestroyed();
            return;
        }
        if (command == List.SELECT_COMMAND) { // иначе - назад
            if (displayable == languagesList)
                Language.setCurrent(Language.getLanguagesNames()[languagesList.getSelectedIndex()]);
            else if (displayable == dictionariesList)
                MainCanvas.getInstance().setDictionary(LexicalBase.getInstance().DICTIONARIES[dictionariesList.getSelectedIndex()]);
            else {
                // The history list was built in the history's order, so the selected index maps
                // straight to the entry. The form opens instead of MainCanvas.
                open((String[])MainCanvas.getInstance().history.elementAt(historyList.getSelectedIndex()));
                return;
            }
        }
        // Back from any screen, and any selection but a history one, returns to MainCanvas.
        display.setCurrent(MainCanvas.getInstance());
    }

    protected void destroyApp(boolean unconditional) {}

    /**
     * Every dot-separated part must be a decimal number. An empty part, as in "1..2", makes
     * parseInt throw NumberFormatException.
     */
    public int[] getVersion(String version) { // "1.2.3" -> {1, 2, 3}
        Vector numbers = new Vector();
        int start = 0;
        for (int dot; (dot = version.indexOf('.', start)) >= 0; start = dot + 1)
            numbers.addElement(version.substring(start, dot));
        numbers.addElement(version.substring(start));
        int[] result = new int[numbers.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = Integer.parseInt((String)numbers.elementAt(i));
        return result;
    }

    /**
     * Rebuilds the strings of the screens the MIDlet owns; its lists take them when shown.
     */
    public void initializeStrings() {
        // Screens already built keep the old command.
        backCommand = new Command(Language.getCurrentLanguageInscription("back"), Command.BACK, 1);
    }

    public void open(String[] entry) { // показывает статью: ключ и перевод
        Form form = new Form(entry[0]);
        form.append(entry[1]);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    protected void pauseApp() {}

    /**
     * Makes a list of the items, the selected one chosen, with the back command, and shows it.
     */
    private List showList(String titleKey, String[] items, int selected) {
        List list = new List(Language.getCurrentLanguageInscription(titleKey), List.IMPLICIT, items, null);
        // An empty list, such as a new history, has no index to select.
        if (selected < items.length)
            list.setSelectedIndex(selected, true);
        list.addCommand(backCommand);
        list.setCommandListener(this);
        display.setCurrent(list);
        return list;
    }

    public void showDictionaries() {
        Dictionary[] dictionaries = LexicalBase.getInstance().DICTIONARIES;
        String[] items = new String[dictionaries.length];
        for (int i = 0; i < items.length; i++)
            items[i] = dictionaries[i].toString();
        dictionariesList = showList("dictionaries", items, 0);
    }

    public void showHistory() { // ключи открытых статей, последняя - первой
        LimitedVector history = MainCanvas.getInstance().history;
        String[] items = new String[history.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = ((String[])history.elementAt(i))[0];
        historyList = showList("history", items, 0);
    }

    public void showLanguages() { // список языков, текущий выделен
        Language[] languages = Language.getLanguages();
        String[] items = new String[languages.length],
                names = Language.getLanguagesNames();
        int selected = 0;
        for (int i = 0; i < languages.length; i++) {
            items[i] = languages[i].toString();
            // Names are compared, not the shown strings, which can differ from them.
            if (names[i].equals(Language.getCurrentLanguageName()))
                selected = i;
        }
        languagesList = showList("languages", items, selected);
    }

    /**
     * Errors while loading are shown over MainCanvas, which is shown at the end unless one is.
     */
    protected void startApp() {
        // The display must be set before anything can show an error alert.
        display = Display.getDisplay(this);
        try {
            xmlPullParserFactory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            showErrorAndExit("XML parser factory initializing: " + e.toString());
            // Nothing else is loaded without the factory.
            return;
        }
        // A MIDlet-Version of "1.0.0" becomes {1, 0, 0}.
        version = getVersion(getAppProperty("MIDlet-Version"));
        try {
            Language.setLanguagesPaths(readLines("/languages.txt"));
            LexicalBase.setDictionariesPaths(readLines("/dictionaries.txt"));
            Vector lines = readLines("/alphabets.txt");
            char[][] alphabets = new char[lines.size()][];
            for (int i = 0; i < alphabets.length; i++)
                alphabets[i] = ((String)lines.elementAt(i)).toCharArray();
            Language.setCurrent(Language.getLanguagesNames()[0]);
            // Alphabets are matched before a dictionary is set, since keyPressed reads
            // dictionary.alphabet.
            LexicalBase.getInstance().matchKeysCharsAndAlphabets(alphabets);
            MainCanvas.getInstance().setDictionary(LexicalBase.getInstance().DICTIONARIES[0]);
            // An error alert raised while loading stays on top instead of being replaced by
            // MainCanvas.
            if (display.getCurrent() == null)
                display.setCurrent(MainCanvas.getInstance());
        } catch (IOException e) {
            showErrorAndExit("Lists reading: " + e.toString());
        }
    }

    // --- КОНСТРУКТОРЫ --- //
    public PieceOfDictionary() {
        // Set here so getInstance works from startApp on.
        instance = this;
    }
}
