package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * A plain stand-in for the game's online service, whose server is not rebuilt. It runs inside the game's process
 * and keeps its data in a record store of its own ("wsc20093d-online", which the game's "reset all data" leaves
 * alone): the names registered (with the number given on sign-up, empty for service 327), the name this phone
 * registered, each name's best score per table (0 the ranking, 1..12 the challenges) and the last choice each name
 * sent. Each request is answered from that data; {@link #message} holds the text of the last answer.
 */
public final class OnlineService {
  public static final int OK = 0;
  public static final int REFUSED = 1;
  private static final int TABLES = 13;
  private static final String STORE_NAME = "wsc20093d-online";

  /** The text of the last answer, shown by the game's result box. */
  public String message = "";
  private final Vector names = new Vector();
  private final Vector numbers = new Vector();
  /** Per name: the best score of each table (-1 none), then the last choice sent (0 none). */
  private final Vector records = new Vector();
  private String deviceName = "";

  public OnlineService() {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(STORE_NAME, true);
      if (store.getNumRecords() > 0) {
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        deviceName = input.readUTF();
        for (int count = input.readInt(); count > 0; count--) {
          int[] record = add(input.readUTF(), input.readUTF());
          for (int i = 0; i < record.length; i++) {
            record[i] = input.readInt();
          }
        }
      }
    } catch (Exception ex) {
      message = ex.toString();
    }
    close(store);
  }

  /** Registers name for this phone: refused when empty, or when it was registered with another number. */
  public int register(String name, String number) {
    int index = names.indexOf(name);
    if (name.trim().length() == 0) {
      message = "A name is needed";
      return REFUSED;
    }
    if (index >= 0 && !number.equals(numbers.elementAt(index))) {
      message = name + " is taken";
      return REFUSED;
    }
    if (index < 0) {
      add(name, number);
    }
    deviceName = name;
    save();
    message = "Registered as " + name;
    return OK;
  }

  /** The name this phone registered, or null. */
  public String deviceAccount() {
    message = "Welcome back " + deviceName;
    return deviceName.length() == 0 ? null : deviceName;
  }

  /** Keeps score if it is the name's best on table (a free name is claimed); returns the best's place, 0 if refused. */
  public int submit(String name, int table, int score) {
    if (name.trim().length() == 0 || table < 0 || table >= TABLES) {
      message = "Score refused";
      return 0;
    }
    int[] record = record(name);
    if (score > record[table]) {
      record[table] = score;
      save();
    }
    int place = place(table, record[table]);
    message = "Score " + score + " sent\nPlace " + place + " of " + entrants(table);
    return place;
  }

  /**
   * Table t: the top rows by score, then the name's own row if it is lower; each row's place is computed, the name's
   * own row is marked by highlightIndex and rankTable holds {its place (0 none), entrants}.
   */
  public Stats table(int table, String name, int rows) {
    Stats stats = new Stats();
    stats.init(rows + 1, table);
    boolean[] listed = new boolean[names.size()];
    int own = names.indexOf(name);
    int ownPlace = 0;
    for (int row = 0; row < names.size(); row++) {
      int best = -1;
      for (int i = 0; i < names.size(); i++) {
        if (!listed[i] && score(i, table) >= 0 && (best < 0 || score(i, table) > score(best, table))) {
          best = i;
        }
      }
      if (best < 0) {
        break;
      }
      listed[best] = true;
      if (best == own) {
        ownPlace = place(table, score(best, table));
        stats.highlightIndex = stats.entryCount;
      } else if (stats.entryCount >= rows) {
        continue;
      }
      stats.entryPositions[stats.entryCount] = place(table, score(best, table));
      stats.entryNames[stats.entryCount] = (String) names.elementAt(best);
      stats.entryScores[stats.entryCount] = score(best, table);
      stats.entryCount++;
    }
    stats.rankTable = new int[] {ownPlace, entrants(table)};
    message = "Online tables of " + name;
    return stats;
  }

  /** Keeps the name's choice (1..10); returns how many names chose that value, 0 if refused. */
  public int choose(String name, int value) {
    if (name.trim().length() == 0 || value < 1 || value > 10) {
      message = "Choice refused";
      return 0;
    }
    record(name)[TABLES] = value;
    save();
    int count = 0;
    for (int i = 0; i < records.size(); i++) {
      if (((int[]) records.elementAt(i))[TABLES] == value) {
        count++;
      }
    }
    message = "Choice " + value + " sent\nChosen by " + count;
    return count;
  }

  /** How many tables hold a score of the name, -1 if the name is not known. */
  public int tablesScored(String name) {
    int index = names.indexOf(name);
    int tables = index < 0 ? -1 : 0;
    for (int table = 0; index >= 0 && table < TABLES; table++) {
      if (score(index, table) >= 0) {
        tables++;
      }
    }
    return tables;
  }

  /** The service page of name: its tables with a score and its best place; false if the name is not known. */
  public boolean standing(String name) {
    int index = names.indexOf(name);
    if (index < 0) {
      message = name + " is not registered";
      return false;
    }
    int bestPlace = 0;
    for (int table = 0; table < TABLES; table++) {
      int place = score(index, table) < 0 ? 0 : place(table, score(index, table));
      bestPlace = bestPlace == 0 || (place > 0 && place < bestPlace) ? place : bestPlace;
    }
    message = name + "\nTables with a score: " + tablesScored(name) + "\nBest place: "
        + (bestPlace == 0 ? "-" : "" + bestPlace);
    return true;
  }

  private int[] add(String name, String number) {
    int[] record = new int[TABLES + 1];
    for (int i = 0; i < TABLES; i++) {
      record[i] = -1;
    }
    names.addElement(name);
    numbers.addElement(number);
    records.addElement(record);
    return record;
  }

  private int[] record(String name) {
    int index = names.indexOf(name);
    return index < 0 ? add(name, "") : (int[]) records.elementAt(index);
  }

  private int score(int index, int table) {
    return ((int[]) records.elementAt(index))[table];
  }

  /** 1 + the number of names with a higher score on table. */
  private int place(int table, int score) {
    int place = 1;
    for (int i = 0; i < names.size(); i++) {
      if (score(i, table) > score) {
        place++;
      }
    }
    return place;
  }

  private int entrants(int table) {
    int count = 0;
    for (int i = 0; i < names.size(); i++) {
      if (score(i, table) >= 0) {
        count++;
      }
    }
    return count;
  }

  private void save() {
    RecordStore store = null;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);
      output.writeUTF(deviceName);
      output.writeInt(names.size());
      for (int index = 0; index < names.size(); index++) {
        output.writeUTF((String) names.elementAt(index));
        output.writeUTF((String) numbers.elementAt(index));
        int[] record = (int[]) records.elementAt(index);
        for (int i = 0; i < record.length; i++) {
          output.writeInt(record[i]);
        }
      }
      byte[] data = bytes.toByteArray();
      store = RecordStore.openRecordStore(STORE_NAME, true);
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
    } catch (Exception ex) {
      message = ex.toString();
    }
    close(store);
  }

  private static void close(RecordStore store) {
    try {
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (Exception ex) {
    }
  }
}
