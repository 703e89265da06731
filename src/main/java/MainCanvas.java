import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The main screen: the current dictionary's name, the word being looked up and, one a row, the
 * keys of the entries, read through an LRUCache over the dictionary. Its commands are labelled
 * from the current language's inscriptions.
 */
public class MainCanvas
        extends Canvas
        implements CommandListener
{
    // ----- КОНСТАНТЫ ----- //
    private static final String[] COMMANDS = {"languages", "dictionaries", "history", "exit"}; // ключи надписей команд

    // ----- СТАТИЧЕСКИЕ ПОЛЯ ----- //
    private static MainCanvas instance;

    // ----- ПОЛЯ ----- //
    Command[] commands = new Command[COMMANDS.length];
    Dictionary dictionary; // текущий словарь
    LRUCache cache; // окно над словарём
    int rows; // сколько ключей помещается на экране
    int top, selected; // первая видимая статья и выделенная
    String word = ""; // набираемое слово
    LimitedVector history = new LimitedVector(10); // открытые статьи

    // --- СТАТИЧЕСКИЕ МЕТОДЫ --- //
    public static MainCanvas getInstance() {
        return (instance != null) ? instance : (instance = new MainCanvas());
    }

    // --- МЕТОДЫ --- //
    public void commandAction(Command command, Displayable displayable) {
        PieceOfDictionary midlet = PieceOfDictionary.getInstance();
        if (command == commands[0])
            midlet.showLanguages();
        else if (command == commands[1])
            midlet.showDictionaries();
        else if (command == commands[2])
            midlet.showHistory();
        else
            midlet.notifyDestroyed();
    }

    String[] entry(int index) { // {ключ, перевод}, или null за пределами словаря
        try {
            return (String[])cache.elementAt(index);
        } catch (IndexOutOfSomeBoundsException e) {
            return null;
        }
    }

    /**
     * Entries before low have keys smaller than word, and those from high on do not. If every key
     * is smaller, the last entry is selected. An empty dictionary gives high = -1 and selects 0.
     */
    private void find(String word) { // двоичный поиск первой статьи, ключ которой не раньше word
        this.word = word;
        int low = 0, high = dictionary.size() - 1;
        try {
            while (low < high) {
                int middle = (low + high) / 2;
                if (((String[])dictionary.elementAt(middle))[0].compareTo(word) < 0)
                    low = middle + 1;
                else
                    high = middle;
            }
        } catch (IndexOutOfSomeBoundsException e) {} // middle всегда в пределах словаря
        select(low);
    }

    public void initializeStrings() {
        for (int i = 0; i < commands.length; i++) {
            if (commands[i] != null)
                removeCommand(commands[i]);
            // The old commands are removed first, or both the old and the relabelled copies would
            // stay on the screen. Only the last command, "exit", is of type EXIT.
            addCommand(commands[i] = new Command(Language.getCurrentLanguageInscription(COMMANDS[i]),
                    (i == commands.length - 1) ? Command.EXIT : Command.SCREEN, i));
        }
    }

    /**
     * A character of the dictionary's alphabet is added to the word, and LEFT takes its last one
     * off; UP and DOWN move the selection, FIRE opens the selected entry, records it in the history
     * and starts a new word.
     */
    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // Alphabet characters are checked before game actions, so a key that is both types its
        // character.
        if (dictionary.alphabet.indexOf((char)keyCode) >= 0)
            find(word + (char)keyCode);
        else if (action == LEFT && word.length() > 0)
            find(word.substring(0, word.length() - 1));
        else if (action == UP || action == DOWN)
            move((action == UP) ? -1 : 1);
        else if (action == FIRE) {
            String[] entry = entry(selected);
            history.addElement(entry);
            PieceOfDictionary.getInstance().open(entry);
            // Only the word is reset; the selection stays on the opened entry.
            word = "";
        }
    }

    private void move(int step) { // за первую и последнюю статьи выделение не уходит
        // entry is null past either end, so the selection stops at the first and last entries.
        if (entry(selected + step) == null)
            return;
        selected += step;
        if (selected < top)
            top = selected;
        else if (selected >= top + rows)
            top++;
        repaint();
    }

    protected void paint(Graphics g) {
        int height = Font.getDefaultFont().getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        if (dictionary == null)
            return;
        g.drawString(dictionary.toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString(word, 0, height, Graphics.TOP | Graphics.LEFT);
        String[] entry;
        for (int row = 0; row < rows && (entry = entry(top + row)) != null; row++) {
            // The first two lines hold the dictionary name and the word.
            int y = (row + 2) * height;
            if (top + row == selected) {
                g.fillRect(0, y, getWidth(), height);
                g.setColor(0xFFFFFF);
            }
            g.drawString(entry[0], 0, y, Graphics.TOP | Graphics.LEFT);
            // The colour is reset after every row, because the selected row was drawn white on
            // black.
            g.setColor(0);
        }
    }

    /**
     * Selects the entry at index, shown at the top. The cache is emptied, since its window cannot
     * move that far.
     */
    private void select(int index) {
        cache.removeAllElements();
        top = selected = index;
        repaint();
    }

    public void setDictionary(Dictionary dictionary) {
        if (cache == null)
            cache = new LRUCache(rows = getHeight() / Font.getDefaultFont().getHeight() - 2, dictionary);
        cache.setList(this.dictionary = dictionary);
        // Empties the word and selects the first entry.
        find("");
    }

    // --- КОНСТРУКТОРЫ --- //
    private MainCanvas() {
        setCommandListener(this);
    }
}
