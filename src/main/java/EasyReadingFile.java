/*
 * Decodes UTF-8 text on top of an abstract byte reader. Subclasses supply byte, char and int
 * reads, seek and skip, and must keep position current, since skipBOM rewinds through
 * getFilePointer and seek.
 */
import java.io.EOFException;
import java.io.IOException;

public abstract class EasyReadingFile {

    // ----- ПОЛЯ ----- //
    public long position;

    // --- МЕТОДЫ --- //
    public abstract void close() throws IOException;
    public long getFilePointer() {return position;} // = position
    public abstract char readChar() throws IOException;
    public abstract int readInt() throws IOException;
    public abstract int readUnsignedByte() throws IOException;

    public char readUTF8Char() throws IOException { // считывает 1-, 2- и 3-байтовые UTF-8-символы
        int value;
        // A clear top bit means one byte, a 110xxxxx lead means two bytes, and any other lead is
        // decoded as three. Operands evaluate left to right, so continuation bytes are read in
        // order: D0 96 gives (0x10 << 6) | 0x16 = 0x416.
        if (((value = readUnsignedByte()) & 0x80) == 0) // 0x80 = 1000 0000
            return (char)value;
            // двухбайтовые и большие символы
        return (char)((((value & 0xE0) == 0xC0 /* 1100 0000 */) ? ((value & 0x1F) << 6) // 0x1F = 0001 1111
                : (((value & 0xF /* 0x0F = 0000 1111 */) << 12) | ((readUnsignedByte() & 0x3F) << 6))) | ((readUnsignedByte() & 0x3F)));
    }

    public String readUTF8String() throws IOException { // пропускает символы с кодом не больше 0xD, затем считывает UTF-8 до следующего такого символа
        char value;
        StringBuffer result = new StringBuffer();
        while ((value = readUTF8Char()) <= 0xD);
        try {
            result.append(value);
            while ((value = readUTF8Char()) > 0xD)
                result.append(value);
        } catch (EOFException e) {}
        return result.toString();
    }

    public String readUTF8String(char til) throws IOException { // считывает последовательность UTF-8 до символа til (сам til в результат не входит)
        char buffer;
        StringBuffer result = new StringBuffer();
        // til is consumed but not returned; EOF before it propagates and the partial text is lost.
        while ((buffer = readUTF8Char()) != til)
            result.append(buffer);
        return result.toString();
    }

    public abstract EasyReadingFile seek (long where) throws IOException;
    public abstract EasyReadingFile skipBytes(int length) throws IOException;

    public EasyReadingFile skipBOM() throws IOException {
        // Saved so that a missing or truncated U+FEFF mark leaves the offset unchanged.
        long pos = getFilePointer();
        try {
            if (readUTF8Char() != 0xFEFF)
                seek(pos);
        } catch (EOFException e) {
            seek(pos);
        }
        return this;
    }
}
