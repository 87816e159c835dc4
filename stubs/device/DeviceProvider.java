package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's own content providers, which do not exist under Robolectric: the
 * contacts (raw_contacts, data, data/phones), the call log (calls), SMS and the media store's
 * images, each kept in SQLite. Register one instance for each authority the way the device has
 * them: com.android.contacts, call_log, sms, media.
 */
public class DeviceProvider extends ContentProvider {
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
                + " date INTEGER, duration INTEGER, type INTEGER, new INTEGER, geocoded_location TEXT)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, person TEXT,"
                + " address TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT)");
        // As on the device, a phone row's display_name is its contact's name row, or its number without one.
        db.execSQL("CREATE VIEW phones AS SELECT p._id, p.raw_contact_id, p.mimetype, p.data1, p.data2,"
                + " COALESCE(n.data1, p.data1) AS display_name, COALESCE(n.data1, p.data1) AS sort_key FROM data p"
                + " LEFT JOIN data n ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = '" + NAME + "'"
                + " WHERE p.mimetype = '" + PHONE + "'");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT)");
        return true;
    }

    /** The table that a content URI names. */
    private static String table(Uri uri) {
        // Only whole-table paths match; a URI with a row id appended throws here, though the
        // device's providers accept one.
        switch (uri.getAuthority() + uri.getPath()) {
            case "call_log/calls":
                return "calls";
            case "sms":
            case "sms/":
                return "sms";
            case "com.android.contacts/raw_contacts":
                return "raw_contacts";
            case "com.android.contacts/data":
                return "data";
            case "com.android.contacts/data/phones":
                return "phones";
            case "media/external/images/media":
                return "images";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        values = new ContentValues(values);
        nameFromGiven(values);
        long id = db.insertOrThrow(table, table.equals("raw_contacts") ? "deleted" : null, values);
        Uri row = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, selection, selectionArgs);
        if (values.containsKey("data2")) {
            // Copies data2 to data1 in every name row, not just the updated ones; the device
            // recomputes a name's data1 from its parts.
            db.execSQL("UPDATE data SET data1 = data2 WHERE mimetype = ? AND data2 IS NOT NULL", new Object[]{NAME});
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes raw_contacts rows; the device's contacts provider just sets deleted to 1 unless
        // a sync adapter calls.
        int count = db.delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** The device composes a name row's display name (data1) from the given name (data2). */
    private static void nameFromGiven(ContentValues values) {
        if (NAME.equals(values.getAsString("mimetype")) && !values.containsKey("data1")) {
            values.put("data1", values.getAsString("data2"));
        }
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI; the device's providers give a MIME type for theirs.
        return null;
    }
}
