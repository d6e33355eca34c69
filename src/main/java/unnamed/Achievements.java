/*
 * Saves all game progress as one record in a single RMS record store and restores it. load and
 * commit point a shared static stream at a byte array, then call each section's load or save in
 * one fixed order. The sections call the read and write helpers here, which work only while that
 * stream is set. The record carries no tags, so the read order in load must match the write order
 * in commit.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

// The one record store that holds every saved section, in this order:
// GameOptions, HighScores, PlayerStats, Tournament, Bonus.
public final class Achievements
{
    private static final String STORE_NAME = "wsc20093d";
    private static DataInputStream input;
    private static DataOutputStream output;
    /**
     * Sum of the sizes the section resets return, used only as the starting capacity of the commit
     * buffer, which grows as needed; Bonus adds nothing to it.
     */
    private static int dataSize;

    static {
        Achievements.input = null;
        Achievements.output = null;
        Achievements.dataSize = 0;
    }

    private static void setDefaults() {
        Achievements.dataSize = GameOptions.reset();
        Achievements.dataSize += HighScores.initialize();
        Achievements.dataSize += PlayerStats.computeSize();
        Achievements.dataSize += Tournament.reset();
        Bonus.reset();
    }

    // Sets the defaults, then reads the saved record if there is one; true when it was read.
    public static final synchronized boolean load() {
        // Defaults come first so that a missing record, or one that fails to parse, leaves every
        // section in a known state.
        setDefaults();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(Achievements.STORE_NAME, true);
            if (store.getNumRecords() == 0) {
                return false;
            }
            // commit only adds a record when the store is empty, and the first record added to a
            // store gets id 1.
            Achievements.input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            GameOptions.load();
            HighScores.load();
            PlayerStats.loadState();
            Tournament.loadState();
            Bonus.load();
            return true;
        }
        catch (Exception ex) {
            // Any failure lands here, including an EOFException from a short record that
            // readFailed rethrows; sections read before it may hold partial values, so all
            // defaults are set again.
            setDefaults();
            return false;
        }
        finally {
            // Once input is cleared, a read helper called outside load fails with a
            // NullPointerException.
            Achievements.input = null;
            close(store);
        }
    }

    // Writes every section to the record store now.
    public static final synchronized void commit() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(Achievements.dataSize);
        Achievements.output = new DataOutputStream(bytes);
        GameOptions.save();
        HighScores.save();
        PlayerStats.saveState();
        Tournament.saveState();
        Bonus.save();
        // Sections must write only between these two assignments; a write helper called later hits
        // a null stream.
        Achievements.output = null;
        final byte[] data = bytes.toByteArray();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(Achievements.STORE_NAME, true);
            // The first commit adds the record; later commits overwrite record 1 in place.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            }
            else {
                store.setRecord(1, data, 0, data.length);
            }
        }
        catch (Exception ex) {}
        finally {
            close(store);
        }
    }

    // Restores every default and saves them.
    public static final void reset() {
        setDefaults();
        commit();
    }

    private static void close(final RecordStore store) {
        if (store == null) {
            return;
        }
        try {
            store.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    /**
     * Turns the checked IOException into an unchecked one so section loaders need no throws
     * clause; load's catch receives it.
     */
    private static RuntimeException readFailed(final IOException ex) {
        return new RuntimeException(ex.toString());
    }

    public static final int readInt() {
        try {
            return Achievements.input.readInt();
        }
        catch (IOException ex) {
            throw readFailed(ex);
        }
    }

    public static final byte readByte() {
        try {
            return Achievements.input.readByte();
        }
        catch (IOException ex) {
            throw readFailed(ex);
        }
    }

    public static final byte readValue() {
        return readByte();
    }

    public static final boolean readBoolean() {
        try {
            return Achievements.input.readBoolean();
        }
        catch (IOException ex) {
            throw readFailed(ex);
        }
    }

    // A short length, then that many chars.
    public static final char[] readChars() {
        try {
            // A negative length from a damaged record makes the allocation throw, which load also
            // catches.
            final char[] chars = new char[Achievements.input.readShort()];
            for (int i = 0; i < chars.length; ++i) {
                chars[i] = Achievements.input.readChar();
            }
            return chars;
        }
        catch (IOException ex) {
            throw readFailed(ex);
        }
    }

    /**
     * Each write helper ignores its boolean argument.
     */
    public static final void writeInt(final int value, final boolean flag) {
        try {
            Achievements.output.writeInt(value);
        }
        catch (IOException ex) {}
    }

    public static final void writeByte(final byte value, final boolean flag) {
        try {
            Achievements.output.writeByte(value);
        }
        catch (IOException ex) {}
    }

    public static final void writeValue(final byte value, final boolean flag) {
        writeByte(value, flag);
    }

    public static final void writeBoolean(final boolean value, final boolean flag) {
        try {
            Achievements.output.writeBoolean(value);
        }
        catch (IOException ex) {}
    }

    public static final void writeChars(final char[] chars) {
        try {
            // The length goes first as a 16-bit short, matching the readShort in readChars.
            Achievements.output.writeShort(chars.length);
            for (int i = 0; i < chars.length; ++i) {
                Achievements.output.writeChar(chars[i]);
            }
        }
        catch (IOException ex) {}
    }
}
