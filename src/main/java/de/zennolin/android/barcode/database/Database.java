package de.zennolin.android.barcode.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import de.zennolin.android.barcode.model.Event;
import de.zennolin.android.barcode.model.SmallEvent;
import de.zennolin.android.barcode.model.Ticket;
import de.zennolin.android.barcode.model.TicketClass;

import java.util.ArrayList;

/**
 * Singleton class managing the SQLLite database for the Android app.
 */
public class Database {

    private static final String EVENT_TABLE_NAME = "events";
    private static final String TICKETS_TABLE_NAME = "tickets";
    private static final String CLASSES_TABLE_NAME = "classes";

    // these are our different barcodes
    private final String QR_CODE = "QR_CODE";
    private final String CODE_128 = "CODE_128";

    /**
     * Created lazily by getInstance and never reset, so every caller shares one Database and one
     * connection for the life of the process.
     */
    private static Database instance = null;

    private final DBOpenHelper dbOpenHelper;
    private SQLiteDatabase db = null;

    /**
     * @return An instance to the all powerful singleton
     */
    public static Database getInstance(Context context) {
        if (instance == null) {
            instance = new Database(context);
        }
        // Runs on every call, so a caller handed the instance after cleanUp() gets the connection
        // reopened rather than a closed handle.
        instance.openDB();
        return instance;
    }

    /**
     * Private so that getInstance is the only way in; the helper is itself a singleton, so there
     * is one helper behind the one Database.
     */
    private Database(Context context) {
        dbOpenHelper = DBOpenHelper.getInstance(context);
        if (db == null) {
            db = dbOpenHelper.getWritableDatabase();
        }
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    /**
     * getWritableDatabase is only asked for a new handle when none exists or the old one has been
     * closed.
     */
    private void openDB() {
        if (db == null || !db.isOpen()) {
            db = dbOpenHelper.getWritableDatabase();
        }
    }

    /**
     * Closes the shared connection for every holder of the singleton; the next getInstance call
     * reopens it.
     */
    public void cleanUp() {
        if (db != null) {
            db.close();
        }
    }

    /********** EVENT METHODS ***********/

    /**
     * Select all events stored in the database
     * 
     * @return a list of @link{SmallEvent} objects
     */
    public ArrayList<SmallEvent> getAllLocalEvents() {
        Cursor cursor = null;
        ArrayList<SmallEvent> result = new ArrayList<SmallEvent>();
        try {
            db.beginTransaction();
            // The first argument true makes this a SELECT DISTINCT over all columns. Rows come
            // back in no declared order.
            cursor = db.query(true, EVENT_TABLE_NAME, null, null, null, null, null, null, null);
            // On an empty table moveToFirst returns false and numRows is 0, so the loop never
            // reads and an empty list is returned.
            cursor.moveToFirst();
            int numRows = cursor.getCount();
            for (int i = 0; i < numRows; i++) {
                result.add(ModelInflater.inflateSmallEvent(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Every read in this class is wrapped in a transaction, so each beginTransaction must
            // be paired with endTransaction here, even when the query throws.
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // An SQLException is only printed, so a failed query gives an empty list rather than an
        // error.
        return result;
    }

    /**
     * Select an @link{Event} by its unique id from the local database This also
     * selects all the tickets stored for the given event
     * 
     * @param id
     *            The id of the event
     * @return the @link{Event} with the given id or null if no event with this
     *         id exists in the DB
     */
    public Event getEvent(long id) {
        Cursor cursor = null;
        Event e = null;
        try {
            db.beginTransaction();
            // The id is passed as a bound string argument rather than concatenated into the SQL.
            cursor = db.query(true, EVENT_TABLE_NAME, null, "id = ?", new String[] { "" + id }, null, null, null,
                            null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                e = ModelInflater.inflateEvent(cursor);
                // This opens a nested transaction on the same connection. If the nested one ends
                // without being marked successful, the outer transaction is rolled back as well.
                insertTicketsInEvent(e);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException se) {
            se.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Null both when no row matches and when the query threw.
        return e;
    }
    
    public int getNumberTicketsScanned(long eid) {
        Cursor cursor = null;
        // -1 tells a failed query apart from a real count of 0, because COUNT(*) always yields
        // exactly one row.
        int result = -1;
        try {
            db.beginTransaction();
            // Only rows with used = 1 are counted. insertScannedOn writes 0 or 1 into that column.
            cursor = db.rawQuery("SELECT COUNT(*) FROM "+TICKETS_TABLE_NAME+" WHERE event = ? AND used = 1", new String[] { "" + eid });
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                result = cursor.getInt(0);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;        
    }
    

    /**
     * Tests whether an event with the given id is already stored in the database
     * 
     * @param id
     *            The id of the event to search for
     * @return true if an event with the given id was found, else false
     */
    public boolean isEventKnown(long id) {
        boolean result = false;
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.query(true, EVENT_TABLE_NAME, null, "id = ?", new String[] { "" + id }, null, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Insert a given @link{Event} into the local database
     * 
     * @param e
     *            the event to store
     */
    public void insertEvent(Event e) {
        try {
            db.beginTransaction();
            SQLiteStatement s = db
                            .compileStatement("INSERT OR REPLACE INTO "
                                            + EVENT_TABLE_NAME
                                            + " (id, title, location, date, time, saleStart, saleEnd, description, domain) VALUES (?,?,?,?,?,?,?,?,?);");
            s.bindLong(1, e.getId());
            s.bindString(2, e.getTitle());
            s.bindString(3, e.getLocation());
            s.bindLong(4, e.getDate());
            s.bindString(5, e.getTime());
            s.bindLong(6, e.getSaleStart());
            s.bindLong(7, e.getSaleEnd());
            s.bindString(8, e.getDescription());
            s.bindString(9, e.getDomain());
            s.executeInsert();
            s.close();
            db.setTransactionSuccessful();
        } catch (SQLException se) {
            se.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Add all tickets currently stored in local DB with the given event's id to
     * the given event object
     * 
     * @param e
     *            The Event that contains the ID and where tickets should be
     *            added
     */
    public void insertTicketsInEvent(Event e) {
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.query(true, TICKETS_TABLE_NAME, null, "event = ?", new String[] { "" + e.getId() }, null,
                            null, null, null);
            cursor.moveToFirst();
            int numRows = cursor.getCount();
            // setTransactionSuccessful is only reached when at least one ticket exists. With zero
            // tickets the transaction ends unmarked, which rolls back the enclosing transaction
            // when called from getEvent.
            if (numRows > 0) {
                for (int i = 0; i < numRows; i++) {
                    e.insertTicket(ModelInflater.inflateTicket(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
        } catch (SQLException se) {
            se.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**************** TICKET METHODS ******************/
    public Ticket getTicket(Event e, String scan_code) {
        // The type is unknown here, so the code is matched as a QR code first, then as a barcode.
        Ticket ticket = getTicket(e, scan_code, QR_CODE);
        return ticket != null ? ticket : getTicket(e, scan_code, CODE_128);
    }

    /**
     * Returns a specific ticket with the given scan code
     * 
     * @param e
     *            The event
     * @param scan_code
     *            the scan code from the QRCode / Barcode
     * @param type
     *            whether the scan code is QR_CODE or CODE_128
     * @return a @link{Ticket} object with the given data or null if no ticket
     *         was found
     */
    public Ticket getTicket(Event e, String scan_code, String type) {
        Cursor cursor = null;
        Ticket result = null;
        try {
            db.beginTransaction();
            // The type selects which column the scan code is matched against: qrcode for QR_CODE,
            // barcode for CODE_128.
            if (type.equals(QR_CODE)) {
                cursor = db.query(true, TICKETS_TABLE_NAME, null, "event = ? AND qrcode = ?", new String[] {
                                "" + e.getId(), scan_code }, null, null, null, null);
            } else if (type.equals(CODE_128)) {
                cursor = db.query(true, TICKETS_TABLE_NAME, null, "event = ? AND barcode = ?", new String[] {
                                "" + e.getId(), scan_code }, null, null, null, null);
            } else {
                // Returning here still runs the finally block, so the transaction is ended with
                // nothing queried and cursor still null.
                return result;
            }
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                // Only the first matching row is inflated; any further duplicates are ignored.
                result = ModelInflater.inflateTicket(cursor);
                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
            cursor.close();
        } catch (SQLException se) {
            se.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public Ticket getTicket(long event_id, int ticket_nr) {
        // checksum is not used by the query below, so the empty string has no effect.
        return getTicket(event_id, ticket_nr, "");
    }

    /**
     * Returns the specified ticket
     * 
     * @return a @link{Ticket} object with the given data or null if no ticket
     *         was found
     */
    public Ticket getTicket(long event_id, int ticket_nr, String checksum) {
        Cursor cursor = null;
        Ticket result = null;
        try {
            db.beginTransaction();
            // Tickets are matched by event and number. The schema makes number alone the primary
            // key, so the event filter only narrows that single row.
            cursor = db.query(true, TICKETS_TABLE_NAME, null, "event = ? AND number = ?", new String[] { "" + event_id,
                            "" + ticket_nr }, null, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                result = ModelInflater.inflateTicket(cursor);
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the IDs of all tickets in the selected event as an array list
     * 
     * @param event_id
     *            id of the event
     */
    public ArrayList<Integer> getTicketIDs(long event_id) {
        Cursor cursor = null;
        ArrayList<Integer> ids = new ArrayList<Integer>();
        try {
            db.beginTransaction();
            cursor = db.query(true, TICKETS_TABLE_NAME, new String[] { "number" }, "event = ?",
                            new String[] { "" + event_id }, null, null, null, null);
            cursor.moveToFirst();
            int numRows = cursor.getCount();
            if (numRows > 0) {
                for (int i = 0; i < numRows; i++) {
                    ids.add(Integer.valueOf(cursor.getInt(0)));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException se) {
            se.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ids;
    }

    public boolean deleteTicket(long event_id, int number) {
        // -1 stays as the result when the delete throws, and it maps to false below just as 0 rows
        // deleted does.
        int res = -1;
        try {
            db.beginTransaction();
            res = db.delete(TICKETS_TABLE_NAME, "number = ? AND event = ?",
                            new String[] { "" + number, "" + event_id });
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // True only when at least one row was removed.
        return !(res <= 0);
    }

    public void insertTicket(Ticket ticket, long event_id, boolean overwrite) {
        // Wraps the single ticket so it shares the batch insert path and its one transaction.
        ArrayList<Ticket> tmp = new ArrayList<Ticket>();
        tmp.add(ticket);
        insertTickets(tmp, event_id, overwrite);
    }

    /**
     * Insert or update a list of @link{Ticket}s in the Database
     * 
     * @param tickets
     *            tickets to store inside db
     * @param event_id
     *            the tickets event id
     * @param overwrite
     *            whether the existing information should be overwriten
     */
    public void insertTickets(ArrayList<Ticket> tickets, long event_id, boolean overwrite) {
        try {
            // One transaction covers the whole list, so an SQLException on any ticket rolls back
            // all earlier ones in the batch.
            db.beginTransaction();
            for (Ticket ticket : tickets) {
                SQLiteStatement s = null;
                // When overwrite is true, the whole row is replaced, so used is taken from the
                // ticket, and scannedOn and conflict are reset to 0. When it is false, the
                // existing row is updated, so used, scannedOn and conflict are kept.
                if (overwrite) {
                    // Because number is the primary key, REPLACE removes any existing row with the
                    // same number, even one that belongs to a different event.
                    s = db
                                    .compileStatement("INSERT OR REPLACE INTO "
                                                    + TICKETS_TABLE_NAME
                                                    + " (number, event, checksum, name, classId, price, freeticket, barcode, qrcode, used, scannedOn, conflict) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);");
                } else {
                    s = db
                                    .compileStatement("UPDATE "
                                                    + TICKETS_TABLE_NAME
                                                    + " SET number = ?, event = ?, checksum = ?, name = ?, classId = ?, price = ?, freeticket = ?, barcode = ?, qrcode = ? WHERE event = ? AND number = ?;");
                }
                s.bindLong(1, ticket.getNumber());
                s.bindLong(2, event_id);
                s.bindString(3, ticket.getChecksum());
                s.bindString(4, ticket.getName());
                s.bindLong(5, ticket.getClassId());
                s.bindDouble(6, ticket.getPrice());
                s.bindLong(7, ticket.isFreeticket() ? 1 : 0);
                s.bindString(8, ticket.getBarcode());
                s.bindString(9, ticket.getQrcode());
                if (overwrite) {
                    s.bindLong(10, (ticket.isUsed() ? 1 : 0));
                    s.bindLong(11, 0);
                    s.bindLong(12, 0);
                } else {
                    // The WHERE clause finds the row by the ticket's own event field, which the
                    // XMLParser sets to the parsed event's id, the same as event_id.
                    s.bindLong(10, ticket.getEvent());
                    s.bindLong(11, ticket.getNumber());
                }
                // For the UPDATE, executeInsert runs the statement but its return value is not a
                // row count.
                s.executeInsert();
                s.close();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Update the "scannedOn" and "used" field of this ticket
     */
    public long insertScannedOn(long event_id, int number, long timestamp, boolean used) {
        long result = -1;
        try {
            db.beginTransaction();
            SQLiteStatement s = db
                            .compileStatement("UPDATE "
                                            + TICKETS_TABLE_NAME
                                            + " SET scannedOn = ?, used = ? WHERE event = ? AND number = ?;");
            s.bindLong(1, timestamp);
            s.bindLong(2, used ? 1 : 0);
            s.bindLong(3, event_id);
            s.bindLong(4, number);
            // For an UPDATE statement, executeInsert does not report the number of rows changed,
            // so this result does not tell whether the ticket existed.
            result = s.executeInsert();
            s.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        Log.d("DEVTAG", "Ticket " + number + " set to: " + used);
        return result;
    }

    /**
     * Increase conflict counter by 1
     */
    public void incrementConflict(long event_id, int number) {
        try {
            db.beginTransaction();
            SQLiteStatement s = db.compileStatement("UPDATE " + TICKETS_TABLE_NAME
                            + " SET conflict = conflict + 1 WHERE event = ? AND number = ?;");
            s.bindLong(1, event_id);
            s.bindLong(2, number);
            s.executeInsert();
            s.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /***************** TICKET CLASSES METHODS *******************/
    /**
     * Return a ticket class by its id.
     * 
     * @return a ticket class object or null if none was found
     */
    public TicketClass getTicketClass(long event_id, int class_id) {
        Cursor cursor = null;
        TicketClass result = null;
        try {
            db.beginTransaction();
            cursor = db.query(true, CLASSES_TABLE_NAME, null, "event = ? AND id = ?", new String[] { "" + event_id,
                            "" + class_id }, null, null, null, null);
            cursor.moveToFirst();
            // Only the first matching row is inflated.
            if (cursor.getCount() > 0)
                result = ModelInflater.inflateTicketClass(cursor);
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the ids of all ticket classes for the specified event id
     */
    public ArrayList<Integer> getTicketClassIDs(long event_id) {
        Cursor cursor = null;
        ArrayList<Integer> ids = new ArrayList<Integer>();
        try {
            db.beginTransaction();
            cursor = db.query(true, CLASSES_TABLE_NAME, new String[] { "id" }, "event = ?",
                            new String[] { "" + event_id }, null, null, null, null);
            cursor.moveToFirst();
            int numRows = cursor.getCount();
            if (numRows > 0) {
                for (int i = 0; i < numRows; i++) {
                    ids.add(Integer.valueOf(cursor.getInt(0)));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException se) {
            se.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Deletes a ticket class from the DB
     * 
     * @param class_id
     *            The id of the ticket class
     * @return True on delete, false on all errors
     */
    public boolean deleteTicketClass(long event_id, int class_id) {
        // -1 is kept when the delete throws, which gives false, the same result as deleting no
        // rows.
        int res = -1;
        try {
            db.beginTransaction();
            res = db.delete(CLASSES_TABLE_NAME, "event = ? AND id = ?", new String[] { "" + event_id, "" + class_id });
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return !(res <= 0);
    }

    /**
     * Insert a ticket class into the local database
     */
    public void insertTicketClass(TicketClass tc) {
        ArrayList<TicketClass> tmp = new ArrayList<TicketClass>();
        tmp.add(tc);
        insertTicketClasses(tmp);
    }

    /**
     * Insert a list of ticket classes into the local database
     */
    public void insertTicketClasses(ArrayList<TicketClass> classes) {
        try {
            db.beginTransaction();
            for (TicketClass tc : classes) {
                // id is the primary key of the classes table, so a class with the same id replaces
                // the existing row even if that row belongs to another event.
                SQLiteStatement s = db
                                .compileStatement("INSERT OR REPLACE INTO "
                                                + CLASSES_TABLE_NAME
                                                + " (id, event, title, price, ticketcount) VALUES (?,?,?,?,?);");
                s.bindLong(1, tc.getId());
                s.bindLong(2, tc.getEvent());
                s.bindString(3, tc.getTitle());
                s.bindDouble(4, tc.getPrice());
                s.bindLong(5, tc.getTicketcount());
                s.executeInsert();
                s.close();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inner class for internal use. Manages database creation and version
     * control.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {

        /**
         * Raising this number triggers onUpgrade on existing installs, which drops all tables and
         * loses every stored ticket and scan.
         */
        private static final int DATABASE_VERSION = 8;
        private static final String DATABASE_NAME = "db_cortextickets";

        // Create Event table
        private static final String CREATE_EVENTS_TABLE = "CREATE TABLE " + EVENT_TABLE_NAME
                        + " (id INTEGER PRIMARY KEY, title TEXT, location TEXT, date INTEGER, time STRING,"
                        + " saleStart INTEGER, saleEnd INTEGER, description TEXT, domain TEXT);";

        // Create tickets table
        private static final String CREATE_TICKETS_TABLE = "CREATE TABLE "
                        + TICKETS_TABLE_NAME
                        + " (number INTEGER PRIMARY KEY, event INTEGER, checksum TEXT, "
                        + "name TEXT, classId INTEGER, price REAL, freeticket INTEGER, barcode TEXT,"
                        + " qrcode TEXT, used INTEGER, scannedOn INTEGER, "
                        + "conflict INTEGER, FOREIGN KEY(event) REFERENCES " + EVENT_TABLE_NAME + "(id));";

        // Create ticket classes table
        private static final String CREATE_CLASSES_TABLE = "CREATE TABLE "
                        + CLASSES_TABLE_NAME
                        + " (id INTEGER PRIMARY KEY, event INTEGER, title TEXT, "
                        + "price REAL, ticketcount INTEGER, FOREIGN KEY(event) REFERENCES " + EVENT_TABLE_NAME
                        + "(id));";

        /**
         * This DBOpenHelper uses the Singleton Pattern.
         */
        private static DBOpenHelper instance = null;

        /**
         * @return an instance of the DBOpenHelper.
         */
        public static DBOpenHelper getInstance(Context context) {
            // Not synchronized; it assumes it is only called from one thread.
            if (instance == null) {
                instance = new DBOpenHelper(context);
            }
            return instance;
        }

        private DBOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A failed CREATE is only printed, so the database can be left without some of its
            // tables.
            try {
                db.execSQL(CREATE_EVENTS_TABLE);
                db.execSQL(CREATE_TICKETS_TABLE);
                db.execSQL(CREATE_CLASSES_TABLE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // No migration is done: every version change recreates empty tables regardless of
                // oldVersion and newVersion.
                db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + TICKETS_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + CLASSES_TABLE_NAME);
                db.execSQL(CREATE_EVENTS_TABLE);
                db.execSQL(CREATE_TICKETS_TABLE);
                db.execSQL(CREATE_CLASSES_TABLE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
