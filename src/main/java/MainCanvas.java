import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The main screen: the current dictionary's name. Its commands are labelled from the current
 * language's inscriptions.
 */
public class MainCanvas
        extends Canvas
        implements CommandListener
{
    // ----- КОНСТАНТЫ ----- //
    private static final String[] COMMANDS = {"languages", "exit"}; // ключи надписей команд

    // ----- СТАТИЧЕСКИЕ ПОЛЯ ----- //
    private static MainCanvas instance;

    // ----- ПОЛЯ ----- //
    Command[] commands = new Command[COMMANDS.length];
    Dictionary dictionary; // текущий словарь

    // --- СТАТИЧЕСКИЕ МЕТОДЫ --- //
    public static MainCanvas getInstance() {
        return (instance != null) ? instance : (instance = new MainCanvas());
    }

    // --- МЕТОДЫ --- //
    public void commandAction(Command command, Displayable displayable) {
        PieceOfDictionary midlet = PieceOfDictionary.getInstance();
        if (command == commands[0])
            midlet.showLanguages();
        else
            midlet.notifyDestroyed();
    }

    public void initializeStrings() {
        for (int i = 0; i < commands.length; i++) {
            if (commands[i] != null)
                removeCommand(commands[i]);
            addCommand(commands[i] = new Command(Language.getCurrentLanguageInscription(COMMANDS[i]),
                    (i == commands.length - 1) ? Command.EXIT : Command.SCREEN, i));
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        if (dictionary != null)
            g.drawString(dictionary.toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
        repaint();
    }

    // --- КОНСТРУКТОРЫ --- //
    private MainCanvas() {
        setCommandListener(this);
    }
}
