/*
 * Presents a directory of 0x5000-byte chunk resources, each named by its hex chunk index, as one
 * continuous big-endian byte stream. Every byte read maps position to a chunk and an offset,
 * opening the chunk on first use. Multi-byte reads therefore cross chunk boundaries.
 */
import java.io.IOException;
import java.util.Vector;

public class EasyReadingFilesColony
        extends EasyReadingFile
{
    // ----- ПОЛЯ ----- //
    private Vector files = new Vector();
    private String directoryPath;

    // --- МЕТОДЫ --- //
    public void close() throws IOException {
        for (int i = 0, size = files.size(); i < size; i++)
            if (files.elementAt(i) != null) // пропуск неоткрытых кусков
                ((EasyReadingSolitaryFile)(files.elementAt(i))).close();
    }

    private EasyReadingSolitaryFile currentFile() throws IOException {
        // Example: position 0x5003 selects chunk 1 (resource "1") at offset 3.
        int index = (int)(position / 0x5000L); // 20кБ
        boolean nonexist = index >= files.size();
        EasyReadingSolitaryFile result;
        if (nonexist || ((result = (EasyReadingSolitaryFile)files.elementAt(index)) == null)) {
            if (nonexist)
                files.setSize(index + 1);
            files.setElementAt(result = new EasyReadingSolitaryFile(directoryPath + '/' + Integer.toHexString(index)), index);
        }
        result.seek(position % 0x5000L);
        return result;
    }

    public char readChar() throws IOException {
        // The high byte is read first because Java evaluates the left operand first.
        return (char)((readUnsignedByte() << 8) | readUnsignedByte());
    }

    public int readInt() throws IOException {
        return (readUnsignedByte() << 24) | (readUnsignedByte() << 16)
                | (readUnsignedByte() << 8) | (readUnsignedByte());
    }

    public int readUnsignedByte() throws IOException {
        int result = currentFile().readUnsignedByte();
        // Advanced only after a successful read, so a failed read leaves position unchanged.
        position++;
        return result;
    }

    public EasyReadingFile seek(long where) {
        // No I/O happens here; a seek beyond the data fails only at the next read.
        position = where;
        return this;
    }

    public EasyReadingFile skipBytes(int length) throws IOException {
        if (length > 0)
            position += length;
        return this;
    }


    // --- КОНСТРУКТОРЫ --- //
    public EasyReadingFilesColony(String path) {
        directoryPath = path;
    }
}
