/*
 * Stores and queries the bodies table of a local SQLite database for the app's Body objects. A
 * caller builds the provider and calls open to get the writable database held in db; every other
 * method then runs against that handle until close. saveBodies replaces the whole table with a new
 * list but keeps the stored distance and bookmark of each id. insertBody and updateBody change
 * single rows, and updateBodiesDistance rewrites distances in bulk. getAllBodies,
 * getBookmarkedBodies and getBodies turn rows back into Body objects with cursorToBody, so all
 * three depend on the column order kept in allColumns.
 */
package com.ralvano.guichet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ralvano.guichet.model.Body;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class DataProvider {

    // Database fields
    private SQLiteDatabase db;
    private GuichetSQLite dbHelper;
    /**
     * Column order matters here. cursorToBody reads by position, so this array must list the 54
     * columns in the order it expects, with the ten accent-free search columns at zero-based
     * positions 8 to 17, which it skips. Every read query passes this array, so a new column must
     * be added here and in cursorToBody at the same place.
     */
    private String[] allColumns = { "body_id", "name_fr", "name_en", "name_de", "service_fr", "service_en", "service_de",
            "abbreviation", "name_fr_search", "name_en_search", "name_de_search", "service_fr_search",
            "service_en_search", "service_de_search", "abbreviation_search", "keywords_fr_search", "keywords_en_search",
            "keywords_de_search", "street", "street_additional", "zipcode", "city", "country_code", "country",
            "postalbox", "phone", "phone2", "phone3", "fax", "mobile", "email", "url", "openinghours_fr",
            "openinghours_en", "openinghours_de", "description_fr", "description_en", "description_de", "longitude",
            "latitude", "section_fr", "section_en", "section_de", "themes_fr", "themes_en", "themes_de", "keywords_fr",
            "keywords_en", "keywords_de", "distance", "bookmarked", "type_fr", "type_en", "type_de" };

    /**
     * This only keeps the shared helper. No database is opened until open is called, so db stays
     * null before that.
     */
    public DataProvider(Context context) {
        dbHelper = GuichetSQLite.getInstance(context);
    }

    /**
     * This must run before any query or write method, since all of them use db directly.
     */
    public void open() {
        db = dbHelper.getWritableDatabase();
        // A null handle is only reported on standard output; nothing is thrown here.
        if (db == null) {
            System.out.println("Problem opening DB");
        }
    }

    /**
     * This closes the handle obtained in open, so open must be called again before any further
     * use.
     */
    public void close() {
        db.close();
    }

    /**
     * NFD decomposes each accented letter into its base letter plus combining marks, and the regex
     * then strips those marks, so "Département" becomes "Departement". Null passes through as
     * null. The _search columns hold text built this way, and getBodies cleans the query string
     * the same way so the two match.
     */
    public static String removeAccents(String txt) {
        return txt == null ? null : Normalizer.normalize(txt, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Maps a Body onto column names for a ContentValues insert. Each localized map contributes
     * only the languages it contains, so a body without an "en" name leaves name_en and
     * name_en_search out of the result, and the insert gives them the column default. Keywords
     * feed both a search column and a display column.
     */
    public ContentValues getBodyContentValues(Body body) {
        ContentValues values = new ContentValues();
        values.put("body_id", body.id);
        if (body.getName().containsKey("fr")) {
            values.put("name_fr", body.getName().get("fr"));
        }
        if (body.getName().containsKey("en")) {
            values.put("name_en", body.getName().get("en"));
        }
        if (body.getName().containsKey("de")) {
            values.put("name_de", body.getName().get("de"));
        }
        if (body.service.containsKey("fr")) {
            values.put("service_fr", body.service.get("fr"));
        }
        if (body.service.containsKey("en")) {
            values.put("service_en", body.service.get("en"));
        }
        if (body.service.containsKey("de")) {
            values.put("service_de", body.service.get("de"));
        }
        values.put("abbreviation", body.abbreviation);
        if (body.getName().containsKey("fr")) {
            values.put("name_fr_search", removeAccents(body.getName().get("fr")));
        }
        if (body.getName().containsKey("en")) {
            values.put("name_en_search", removeAccents(body.getName().get("en")));
        }
        if (body.getName().containsKey("de")) {
            values.put("name_de_search", removeAccents(body.getName().get("de")));
        }
        if (body.service.containsKey("fr")) {
            values.put("service_fr_search", removeAccents(body.service.get("fr")));
        }
        if (body.service.containsKey("en")) {
            values.put("service_en_search", removeAccents(body.service.get("en")));
        }
        if (body.service.containsKey("de")) {
            values.put("service_de_search", removeAccents(body.service.get("de")));
        }
        values.put("abbreviation_search", removeAccents(body.abbreviation));
        if (body.keywords.containsKey("fr")) {
            values.put("keywords_fr_search", removeAccents(body.keywords.get("fr")));
        }
        if (body.keywords.containsKey("en")) {
            values.put("keywords_en_search", removeAccents(body.keywords.get("en")));
        }
        if (body.keywords.containsKey("de")) {
            values.put("keywords_de_search", removeAccents(body.keywords.get("de")));
        }
        values.put("street", body.street);
        values.put("street_additional", body.street_additional);
        values.put("zipcode", body.zipcode);
        values.put("city", body.city);
        values.put("country_code", body.countrycode);
        values.put("country", body.country);
        values.put("postalbox", body.postalbox);
        values.put("phone", body.tel);
        values.put("phone2", body.tel2);
        values.put("phone3", body.tel3);
        values.put("fax", body.fax);
        values.put("mobile", body.mobile);
        values.put("email", body.email);
        values.put("url", body.url);
        if (body.openinghours.containsKey("fr")) {
            values.put("openinghours_fr", body.openinghours.get("fr"));
        }
        if (body.openinghours.containsKey("en")) {
            values.put("openinghours_en", body.openinghours.get("en"));
        }
        if (body.openinghours.containsKey("de")) {
            values.put("openinghours_de", body.openinghours.get("de"));
        }
        if (body.description.containsKey("fr")) {
            values.put("description_fr", body.description.get("fr"));
        }
        if (body.description.containsKey("en")) {
            values.put("description_en", body.description.get("en"));
        }
        if (body.description.containsKey("de")) {
            values.put("description_de", body.description.get("de"));
        }
        values.put("longitude", body.longitude);
        values.put("latitude", body.latitude);
        if (body.section.containsKey("fr")) {
            values.put("section_fr", body.section.get("fr"));
        }
        if (body.section.containsKey("en")) {
            values.put("section_en", body.section.get("en"));
        }
        if (body.section.containsKey("de")) {
            values.put("section_de", body.section.get("de"));
        }
        if (body.themes.containsKey("fr")) {
            values.put("themes_fr", body.themes.get("fr"));
        }
        if (body.themes.containsKey("en")) {
            values.put("themes_en", body.themes.get("en"));
        }
        if (body.themes.containsKey("de")) {
            values.put("themes_de", body.themes.get("de"));
        }
        if (body.keywords.containsKey("fr")) {
            values.put("keywords_fr", body.keywords.get("fr"));
        }
        if (body.keywords.containsKey("en")) {
            values.put("keywords_en", body.keywords.get("en"));
        }
        if (body.keywords.containsKey("de")) {
            values.put("keywords_de", body.keywords.get("de"));
        }
        // The body's own distance and bookmark flag are written as given here, unlike saveBodies,
        // which keeps the values already stored for that id.
        values.put("distance", body.distance);
        values.put("bookmarked", body.bookmarked);
        if (body.type.containsKey("fr")) {
            values.put("type_fr", body.type.get("fr"));
        }
        if (body.type.containsKey("en")) {
            values.put("type_en", body.type.get("en"));
        }
        if (body.type.containsKey("de")) {
            values.put("type_de", body.type.get("de"));
        }
        return values;
    }

    /**
     * Replaces the entire table with the given list. Repeated ids are reduced first, because every
     * row is reinserted from scratch. Distance and bookmark state are then read from the old rows
     * so that a refresh does not lose them. The duplicate removal modifies the list passed in.
     */
    public void saveBodies(List<Body> bodies) {

        HashMap<String, Body> alreadyAdded = new HashMap<String, Body>();
        List<Body> bodiesToRemove = new ArrayList<Body>();

        // For a repeated id, the earlier body is queued for removal and the later one takes its
        // place in the map. With A1, A2 and A3 sharing an id, A1 and A2 are queued and A3 is kept.
        for (Body body : bodies) {
            if (alreadyAdded.containsKey(body.id)) {
                bodiesToRemove.add(alreadyAdded.get(body.id));
                alreadyAdded.remove(body.id);
            }
            alreadyAdded.put(body.id, body);
        }
        // Removal happens after the loop, so the list is not modified while it is being iterated.
        for (Body bodyToRemove : bodiesToRemove) {
            bodies.remove(bodyToRemove);
        }

        long startTime = System.nanoTime();
        List<String> bookmarkedBodiesId = new ArrayList<String>();

        HashMap<String, Float> oldDistances = new HashMap<String, Float>();
        // This read happens before the transaction and the delete, since afterwards the old rows
        // are gone.
        Cursor c = db.query("bodies", new String[] { "body_id", "distance", "bookmarked" }, null, null, null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Bookmarked rows store 1. Their ids are collected here and reapplied after the
            // inserts.
            if (c.getInt(2) == 1) {
                bookmarkedBodiesId.add(c.getString(0));
            }
            oldDistances.put(c.getString(0), c.getFloat(1));
            c.moveToNext();
        }
        c.close();
        // The delete, the inserts and the bookmark restores share one transaction, so they are
        // committed together, and a failed insert leaves the stored rows as they were.
        db.beginTransaction();
        try {
            db.delete("bodies", null, null);

            // The statement is compiled once and reused for every body. It names no columns, so
            // the parameter numbers below must follow the table's own column order, which matches
            // allColumns: 1 is body_id, 9 to 18 are the search columns, 50 is distance, 51 is
            // bookmarked and 54 is type_de.
            SQLiteStatement stmt = db
                    .compileStatement("INSERT INTO bodies VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

            for (Body body : bodies) {
                // reset values left over from the previous body
                stmt.clearBindings();
                // insert new body
                stmt.bindString(1, body.id);
                // A localized value is bound only when that language is present. After
                // clearBindings, an unbound parameter inserts NULL.
                if (body.getName().containsKey("fr")) {
                    stmt.bindString(2, body.getName().get("fr"));
                }
                if (body.getName().containsKey("en")) {
                    stmt.bindString(3, body.getName().get("en"));
                }
                if (body.getName().containsKey("de")) {
                    stmt.bindString(4, body.getName().get("de"));
                }
                if (body.service.containsKey("fr")) {
                    stmt.bindString(5, body.service.get("fr"));
                }
                if (body.service.containsKey("en")) {
                    stmt.bindString(6, body.service.get("en"));
                }
                if (body.service.containsKey("de")) {
                    stmt.bindString(7, body.service.get("de"));
                }
                stmt.bindString(8, body.abbreviation);

                if (body.getName().containsKey("fr")) {
                    stmt.bindString(9, removeAccents(body.getName().get("fr")));
                }
                if (body.getName().containsKey("en")) {
                    stmt.bindString(10, removeAccents(body.getName().get("en")));
                }
                if (body.getName().containsKey("de")) {
                    stmt.bindString(11, removeAccents(body.getName().get("de")));
                }
                if (body.service.containsKey("fr")) {
                    stmt.bindString(12, removeAccents(body.service.get("fr")));
                }
                if (body.service.containsKey("en")) {
                    stmt.bindString(13, removeAccents(body.service.get("en")));
                }
                if (body.service.containsKey("de")) {
                    stmt.bindString(14, removeAccents(body.service.get("de")));
                }
                stmt.bindString(15, removeAccents(body.abbreviation));
                if (body.keywords.containsKey("fr")) {
                    stmt.bindString(16, removeAccents(body.keywords.get("fr")));
                }
                if (body.keywords.containsKey("en")) {
                    stmt.bindString(17, removeAccents(body.keywords.get("en")));
                }
                if (body.keywords.containsKey("de")) {
                    stmt.bindString(18, removeAccents(body.keywords.get("de")));
                }

                stmt.bindString(19, body.street);
                stmt.bindString(20, body.street_additional);
                stmt.bindString(21, body.zipcode);
                stmt.bindString(22, body.city);
                stmt.bindString(23, body.countrycode);
                stmt.bindString(24, body.country);
                stmt.bindString(25, body.postalbox);
                stmt.bindString(26, body.tel);
                stmt.bindString(27, body.tel2);
                stmt.bindString(28, body.tel3);
                stmt.bindString(29, body.fax);
                stmt.bindString(30, body.mobile);
                stmt.bindString(31, body.email);
                stmt.bindString(32, body.url);

                if (body.openinghours.containsKey("fr")) {
                    stmt.bindString(33, body.openinghours.get("fr"));
                }
                if (body.openinghours.containsKey("en")) {
                    stmt.bindString(34, body.openinghours.get("en"));
                }
                if (body.openinghours.containsKey("de")) {
                    stmt.bindString(35, body.openinghours.get("de"));
                }
                if (body.description.containsKey("fr")) {
                    stmt.bindString(36, body.description.get("fr"));
                }
                if (body.description.containsKey("en")) {
                    stmt.bindString(37, body.description.get("en"));
                }
                if (body.description.containsKey("de")) {
                    stmt.bindString(38, body.description.get("de"));
                }
                // Coordinates are bound as doubles. getBodies with order 2 treats a body with 0
                // for both as having no location.
                stmt.bindDouble(39, body.longitude);
                stmt.bindDouble(40, body.latitude);
                if (body.section.containsKey("fr")) {
                    stmt.bindString(41, body.section.get("fr"));
                }
                if (body.section.containsKey("en")) {
                    stmt.bindString(42, body.section.get("en"));
                }
                if (body.section.containsKey("de")) {
                    stmt.bindString(43, body.section.get("de"));
                }
                if (body.themes.containsKey("fr")) {
                    stmt.bindString(44, body.themes.get("fr"));
                }
                if (body.themes.containsKey("en")) {
                    stmt.bindString(45, body.themes.get("en"));
                }
                if (body.themes.containsKey("de")) {
                    stmt.bindString(46, body.themes.get("de"));
                }
                if (body.keywords.containsKey("fr")) {
                    stmt.bindString(47, body.keywords.get("fr"));
                }
                if (body.keywords.containsKey("en")) {
                    stmt.bindString(48, body.keywords.get("en"));
                }
                if (body.keywords.containsKey("de")) {
                    stmt.bindString(49, body.keywords.get("de"));
                }
                // A distance already stored for this id wins over the incoming one, so a distance
                // computed earlier survives a data refresh. Only ids new to the table take
                // body.distance.
                if (oldDistances.containsKey(body.id)) {
                    stmt.bindDouble(50, oldDistances.get(body.id));
                } else {
                    stmt.bindDouble(50, body.distance);
                }
                // The incoming flag is written here, and the loop after the inserts overrides it
                // with 1 for ids that were bookmarked before.
                stmt.bindLong(51, body.bookmarked);
                if (body.type.containsKey("fr")) {
                    stmt.bindString(52, body.type.get("fr"));
                }
                if (body.type.containsKey("en")) {
                    stmt.bindString(53, body.type.get("en"));
                }
                if (body.type.containsKey("de")) {
                    stmt.bindString(54, body.type.get("de"));
                }
                stmt.execute();
            }
            stmt.close();

            // Bookmarks are restored by id once all rows exist. An id that is no longer in the new
            // list matches no row, and its update changes nothing.
            ContentValues bookmarkedValue = new ContentValues();
            bookmarkedValue.put("bookmarked", 1);

            for (String body_id : bookmarkedBodiesId) {
                db.update("bodies", bookmarkedValue, "body_id = ?", new String[] { body_id });
            }

            // This is reached only when every step above succeeded. If an exception skips it,
            // endTransaction in the finally block rolls the whole batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        long endTime = System.nanoTime();
        // Nanoseconds are converted to seconds, so 1,500,000,000 ns gives 1.5.
        float duration = (endTime - startTime) / 1000000000f;
        System.out.println("bodies saved in " + duration + "s");
    }

    /**
     * Inserts one row, then reads it back by id, so the returned Body is built from the stored row
     * rather than being the argument itself.
     */
    public Body insertBody(Body body) {
        db.insert("bodies", null, getBodyContentValues(body));
        Cursor c = db.query("bodies", allColumns, "body_id = ?", new String[] { body.id }, null, null, null);
        c.moveToFirst();
        Body newBody = cursorToBody(c);
        c.close();
        return newBody;
    }

    public ArrayList<Body> getAllBodies(String locale) {
        ArrayList<Body> bodies = new ArrayList<Body>();

        // Rows are sorted by the name column of the given locale, compared case-insensitively.
        // locale is joined into the column name, so it must be a suffix that exists, such as fr,
        // en or de.
        Cursor cursor = db.query("bodies", allColumns, null, null, null, null, "name_" + locale + " COLLATE NOCASE");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Body body = cursorToBody(cursor);
            bodies.add(body);
            cursor.moveToNext();
        }
        cursor.close();
        return bodies;
    }

    public ArrayList<Body> getBookmarkedBodies(String locale) {
        ArrayList<Body> bodies = new ArrayList<Body>();

        // Works like getAllBodies but is limited to rows with bookmarked = 1. It sorts by the
        // locale's name with SQLite's default binary collation, which is case-sensitive.
        Cursor cursor = db.query("bodies", allColumns, "bookmarked = 1", null, null, null, "name_" + locale);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Body body = cursorToBody(cursor);
            bodies.add(body);
            cursor.moveToNext();
        }
        cursor.close();
        return bodies;
    }

    /**
     * Searches by free text. The string is stripped of accents like the _search columns and split
     * on whitespace. Each word must then occur as a substring of the locale's combined name,
     * service, keywords and abbreviation search text. order 2 keeps only located bodies, nearest
     * first; any other value sorts by the locale's name.
     */
    public ArrayList<Body> getBodies(String searchString, String locale, int order) {

        // This is the same normalization as removeAccents, but searchString must not be null here,
        // because Normalizer.normalize rejects null.
        String s = Normalizer.normalize(searchString, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

        ArrayList<Body> bodies = new ArrayList<Body>();
        StringBuilder where = new StringBuilder();
        ArrayList<String> params = new ArrayList<String>();

        // StringTokenizer splits on whitespace by default, so "état  civil" yields the tokens etat
        // and civil.
        StringTokenizer tokenizer = new StringTokenizer(s);

        // With no tokens the clause holds at most the coordinate filter below, and the query
        // returns every row otherwise.
        while (tokenizer.hasMoreTokens()) {
            where.append("((name_" + locale + "_search || ' ' || service_" + locale + "_search || ' ' || keywords_"
                    + locale + "_search || ' ' || abbreviation_search) LIKE ?)");
            // Each token becomes its own bound parameter wrapped in % wildcards. For the example
            // above, this gives (… LIKE ?) AND (… LIKE ?) with %etat% and %civil%. SQLite's LIKE
            // ignores ASCII case, so "Civil" in a row also matches.
            params.add("%" + tokenizer.nextToken() + "%");
            if (tokenizer.hasMoreTokens()) {
                where.append(" AND ");
            }
        }

        // order 2 sorts by distance: skip bodies without coordinates
        if (order == 2) {
            where.append(params.size() > 0 ? " AND " : "").append("(latitude != 0 OR longitude != 0)");
        }

        String orderby = "name_" + locale;
        if (order == 2) {
            orderby = "distance ASC";
        }

        String whereClause = where.toString();
        String[] paramsArray = params.toArray(new String[0]);

        // Parameters are bound in the order the tokens were appended, which matches the order of
        // the placeholders in whereClause.
        Cursor cursor = db.query("bodies", allColumns, whereClause, paramsArray, null, null, orderby);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Body body = cursorToBody(cursor);
            bodies.add(body);
            cursor.moveToNext();
        }
        cursor.close();
        return bodies;
    }

    /**
     * Reads columns by position, so the cursor must carry allColumns in that order, as every query
     * here does. c is the zero-based column index and advances by one per read.
     */
    private Body cursorToBody(Cursor cursor) {
        Body body = new Body();
        int c = 0;
        body.id = cursor.getString(c++);
        body.getName().put("fr", cursor.getString(c++));
        body.getName().put("en", cursor.getString(c++));
        body.getName().put("de", cursor.getString(c++));
        body.service.put("fr", cursor.getString(c++));
        body.service.put("en", cursor.getString(c++));
        body.service.put("de", cursor.getString(c++));
        body.abbreviation = cursor.getString(c++);
        // 10 fields for search columns
        c = c + 10;
        // After the skip, c is 18, the index of street. The accent-free copies at indices 8 to 17
        // are not put back into the Body.
        body.street = cursor.getString(c++);
        body.street_additional = cursor.getString(c++);
        body.zipcode = cursor.getString(c++);
        body.city = cursor.getString(c++);
        body.countrycode = cursor.getString(c++);
        body.country = cursor.getString(c++);
        body.postalbox = cursor.getString(c++);
        body.tel = cursor.getString(c++);
        body.tel2 = cursor.getString(c++);
        body.tel3 = cursor.getString(c++);
        body.fax = cursor.getString(c++);
        body.mobile = cursor.getString(c++);
        body.email = cursor.getString(c++);
        body.url = cursor.getString(c++);
        body.openinghours.put("fr", cursor.getString(c++));
        body.openinghours.put("en", cursor.getString(c++));
        body.openinghours.put("de", cursor.getString(c++));
        body.description.put("fr", cursor.getString(c++));
        body.description.put("en", cursor.getString(c++));
        body.description.put("de", cursor.getString(c++));
        body.longitude = cursor.getFloat(c++);
        body.latitude = cursor.getFloat(c++);
        body.section.put("fr", cursor.getString(c++));
        body.section.put("en", cursor.getString(c++));
        body.section.put("de", cursor.getString(c++));
        body.themes.put("fr", cursor.getString(c++));
        body.themes.put("en", cursor.getString(c++));
        body.themes.put("de", cursor.getString(c++));
        body.keywords.put("fr", cursor.getString(c++));
        body.keywords.put("en", cursor.getString(c++));
        body.keywords.put("de", cursor.getString(c++));
        body.distance = cursor.getDouble(c++);
        // bookmarked is read as a short, the value that getBookmarkedBodies and saveBodies compare
        // with 1.
        body.bookmarked = cursor.getShort(c++);
        body.type.put("fr", cursor.getString(c++));
        body.type.put("en", cursor.getString(c++));
        body.type.put("de", cursor.getString(c++));
        return body;
    }

    /**
     * Writes each body's distance into its row inside one transaction, reusing a single compiled
     * statement. Both parameters are bound on every pass, so each iteration replaces the previous
     * bindings. A body whose id has no row changes nothing.
     */
    public void updateBodiesDistance(List<Body> bodies) {
        SQLiteStatement stmt = db.compileStatement("UPDATE bodies SET distance = ? WHERE body_id = ?");
        db.beginTransaction();
        for (Body body : bodies) {
            stmt.bindDouble(1, body.distance);
            stmt.bindString(2, body.id);
            stmt.execute();
        }
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Only the bookmarked column is written, and every other field of the body is ignored, so
     * changes to those fields need saveBodies or another update.
     */
    public void updateBody(Body body) {
        System.out.println("body is updating...");
        SQLiteStatement stmt = db.compileStatement("UPDATE bodies SET bookmarked = ? WHERE body_id = ?");
        stmt.bindLong(1, body.bookmarked);
        stmt.bindString(2, body.id);
        stmt.execute();
        stmt.close();

    }
}
