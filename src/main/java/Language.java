/*
 * Loads interface languages from XML resources and serves their strings. setLanguagesPaths must
 * run first: it builds one Language per path, reading only the header (iso name, version, optional
 * translator, name), and sorts the results. setCurrent then picks a language by display name,
 * drops the previous language's string table, parses the chosen file fully into inscriptions and
 * asks the main canvas and the application to rebuild their strings. All parsing goes through one
 * static parser, so parse calls must not interleave.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Language
        implements Comparable
{
    // ----- СТАТИЧЕСКИЕ ПОЛЯ ----- //
    private static XmlPullParser parser;
    /**
     * Null until the first setCurrent; lookups and toString need it set.
     */
    private static Language current; // текущий язык
    private static Language[] languages; // проминициализированные языки

    // ----- ПОЛЯ ----- //
    private String isoName;
    private int[] version;
    private String translator;
    private String name;
    /**
     * Maps keys to strings. It stays null until this language becomes current and returns to null
     * when it stops being current.
     */
    private Hashtable inscriptions;
    private String fileName;

    // --- СТАТИЧЕСКИЕ МЕТОДЫ --- //
    public static String getCurrentLanguageInscription(String codeLine) {
        // When the key is missing, this reports an error and returns the literal text "null".
        return current.inscription(codeLine);
    }

    public static String getCurrentLanguageName() {
        return current.name;
    }

    public static Language[] getLanguages() {
        return languages;
    }

    public static String[] getLanguagesNames() { // имена всех языков
        String[] result = new String[languages.length];
        for (int i = 0; i < languages.length; i++)
            result[i] = languages[i].name;
        return result;
    }

    public static void setCurrent(String name) {
        // Selecting the language that is already current does nothing, so its strings are not
        // reloaded.
        if (current != null && current.name.equals(name)) return;
        // Needs setLanguagesPaths to have run. It matches the display name from the name tag, and
        // the first match wins.
        for (int i = 0; i < languages.length; i++)
            if (name.equals(languages[i].name)) {
                if (current != null)
                    try {
                        current.flush();
                    } catch (IOException e) {
                        PieceOfDictionary.showError("Language \"" + current.name + "\" flushing: " + e.toString());
                    }
                // Inscriptions load before initializeStrings runs. A load failure ends through
                // showErrorAndExit instead of propagating.
                current = languages[i];
                try {
                    current.loadInscriptions();
                } catch (IOException e) {
                    PieceOfDictionary.showErrorAndExit("Language inscriptions reading: " + e.toString());
                } catch (XmlPullParserException e) {
                    PieceOfDictionary.showErrorAndExit("Language inscriptions reading: " + e.toString());
                }
                MainCanvas.getInstance().initializeStrings();
                PieceOfDictionary.getInstance().initializeStrings();
                return;
            }
        // Reached only when no loaded language has that name.
        throw new NoSuchElementException("There is not such language: \"" + name + "\"");
    }

    public static void setLanguagesPaths(Vector paths) {
        int size = paths.size();
        // A file whose header fails to parse is reported and left out, so languages may be shorter
        // than paths or even empty.
        Vector polishedLanguages = new Vector();
        for (int i = 0; i < size; i++) {
            String path = (String) paths.elementAt(i);
            try {
                polishedLanguages.addElement(new Language(path));
            } catch (IOException e) {
                PieceOfDictionary.showError("Language head reading (file \"" + path + "\"): " + e.toString());
            } catch (XmlPullParserException e) {
                PieceOfDictionary.showError("Language head reading (file \"" + path + "\"): " + e.toString());
            }
        }
        languages = new Language[polishedLanguages.size()];
        for (int i = 0, s = languages.length; i < s; i++)
            languages[i] = (Language)polishedLanguages.elementAt(i);
        // Sorted through PieceOfDictionary.sort; compareTo compares iso names.
        PieceOfDictionary.sort(languages);
    }

    // --- ЭКЗЕМПЛЯРНЫЕ МЕТОДЫ --- //
    private void flush() throws IOException {
        // Releases the string table so that only the current language keeps one.
        inscriptions = null;
    }

    // - МЕТОДЫ ГЕНЕРИРОВАНИЯ ЭКРАНА - //
    private String inscription(String key) {
        String result;
        if ((result = (String)inscriptions.get(key)) == null) {
            PieceOfDictionary.showError("Inscription \"" + key + "\" not found.");
            return "null";
        }
        return result;
    }

    private void loadInscriptions() throws IOException, XmlPullParserException { // предполагается установленный parser
        // ----- ПЕРЕМЕННЫЕ ----- //
        inscriptions = new Hashtable();
        InputStream inputStream = PieceOfDictionary.getInstance().getClass().getResourceAsStream(fileName);
        parser.setInput(inputStream, null);
        readHead();
        // Every element after the header must be an inscription. The loop stops at the first tag
        // that is not a start tag, and that tag must close the root.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            parser.require(XmlPullParser.START_TAG, "", "inscription");
            String key = null,
                    name,
                    value;
            // Only the first key attribute is used. Attributes before it are reported as unknown,
            // and attributes after it are not examined.
            for (int i = 0, c = parser.getAttributeCount(); i < c; i++) {
                if ("key".equals(name = parser.getAttributeName(i))) {
                    key = parser.getAttributeValue(i);
                    break;
                }
                PieceOfDictionary.showError("\"" + fileName + "\" inscriptions reading -- unknown attribute: " + name + "=\"" + parser.getAttributeValue(i) + "\"");
            }
            // nextText returns the element text and leaves the parser on the end tag that is
            // checked below.
            String inscription = parser.nextText();
            // A missing or empty key drops the entry with an error. A repeated key replaces the
            // earlier text.
            if (key == null || key.length() == 0) PieceOfDictionary.showError("\"" + fileName + "\" inscriptions reading -- inscription \"" + inscription + "\" key not found.");
            else inscriptions.put(key, inscription);
            parser.require(XmlPullParser.END_TAG, "", "inscription");
        }
        parser.require(XmlPullParser.END_TAG, "", "PieceOfDictionary_language");
        inputStream.close();
    }

    private void readHead() throws XmlPullParserException, IOException {
        // ----- ТЕГ PIECEOFDICTIONARY_LANGUAGE ----- //
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, "", "PieceOfDictionary_language");
        for (int i = 0, c = parser.getAttributeCount(); i < c; i++) {
            String attributeName = parser.getAttributeName(i),
                    attributeValue = parser.getAttributeValue(i);
            if ("iso_name".equals(attributeName))
                isoName = attributeValue;
            else if ("version".equals(attributeName))
                version = PieceOfDictionary.getInstance().getVersion(attributeValue);
            else
                PieceOfDictionary.showError("\"" + fileName + "\" reading -- unknown attribute: " + attributeName + "=\"" + attributeValue + "\"");
        }
        // Missing attributes are only reported, and reading goes on.
        if (isoName == null)   PieceOfDictionary.showError("\"" + fileName + "\" reading -- not all necessary attributes found.");
        // предупреждение, если версия файла свежее версии программы
        if (version == null) PieceOfDictionary.showError("\"" + fileName + "\" reading -- version information not found.");
        else if (PieceOfDictionary.compareVersions(version, PieceOfDictionary.getInstance().version) == 1)
            PieceOfDictionary.showError("\"" + fileName + "\" reading -- file's version (" + PieceOfDictionary.getVersion(version) + ") is fresher than PieceOfDictionary's one (" + PieceOfDictionary.getVersion(PieceOfDictionary.getInstance().version) + "). PieceOfDictionary will try to read this file -- errors are possible.");

        // translator is optional and must come before the required name element.
        if (parser.nextTag() != XmlPullParser.START_TAG)
            throw new XmlPullParserException("Tags \"<translator>\" or \"<name>\" expected.");
        if ("translator".equals(parser.getName())) {
            translator = parser.nextText();
            parser.require(XmlPullParser.END_TAG, "", "translator");
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, "", "name");
        // The name is the single event after the name start tag, and nextTag must then land on its
        // end tag. The parser is left there, so loadInscriptions continues with the next sibling.
        parser.next();
        name = parser.getText();
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, "", "name");
    }

    public String toString() {
        // Uses the current language's table, so each language is described in the selected one.
        // The language_<iso name> text replaces STRING_ESCAPE[0], and a translator, when present,
        // replaces STRING_ESCAPE[1].
        String result = getCurrentLanguageInscription("language_" + isoName);
        return (translator == null)
                ? PieceOfDictionary.replace(getCurrentLanguageInscription("language_information"), PieceOfDictionary.STRING_ESCAPE[0], result)
                : PieceOfDictionary.replace(PieceOfDictionary.replace(getCurrentLanguageInscription("language_information_with_translator"),
                PieceOfDictionary.STRING_ESCAPE[0], result), PieceOfDictionary.STRING_ESCAPE[1], translator);
    }

    public int compareTo(Object obj) {
        // Orders by iso name; any object that is not a Language counts as smaller.
        if (obj instanceof Language)
            return isoName.compareTo(((Language)obj).isoName);
        return 1;
    }

    // --- КОНСТРУКТОРЫ --- //
    private Language(String path) throws IOException, XmlPullParserException {
        // Only the header is read here, and inscriptions wait for setCurrent. The stream is closed
        // even when parsing fails.
        InputStream inputStream = PieceOfDictionary.getInstance().getClass().getResourceAsStream(fileName = path);
        try {
            parser.setInput(inputStream, null);
            readHead();
        } finally {
            if (inputStream != null) inputStream.close();
        }
    }

    static {
        try {
            // A failure to create the parser ends the application, since every Language parses
            // through it.
            parser = PieceOfDictionary.xmlPullParserFactory.newPullParser();
        } catch (XmlPullParserException e) {
            PieceOfDictionary.showErrorAndExit("Language parser initializing: " + e.toString());
        }
    }
}
