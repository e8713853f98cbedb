/*
 * Opens the app's one SQLite database file and defines its single table, bodies, holding
 * per-language names, services, search and keyword columns plus address, contact, coordinates,
 * distance and a bookmark flag. Callers share one helper through getInstance. The table is created
 * on first open; when the version number rises it is dropped and rebuilt, so all stored rows are
 * lost.
 */
package com.ralvano.guichet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GuichetSQLite extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
	 * is opened.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "guichet.db";
	private static final String CREATE_DB_QUERY = "CREATE TABLE bodies (body_id varchar(10)  PRIMARY KEY DEFAULT NULL, name_fr text, name_en text DEFAULT NULL,name_de text,service_fr text,service_en text DEFAULT NULL,service_de text,abbreviation text,name_fr_search text, name_en_search text DEFAULT NULL,name_de_search text,service_fr_search text,service_en_search text DEFAULT NULL,service_de_search text,abbreviation_search text,keywords_fr_search text DEFAULT NULL,keywords_en_search text DEFAULT NULL,keywords_de_search text DEFAULT NULL,street text,street_additional text,zipcode text,city text,country_code text,country text,postalbox text,phone text, phone2 text, phone3 text,fax text,mobile text,email text,url text,openinghours_fr text,openinghours_en text  DEFAULT NULL,openinghours_de text,description_fr text,description_en text  DEFAULT NULL,description_de text,longitude real,latitude real,section_fr text,section_en text  DEFAULT NULL,section_de text,themes_fr text,themes_en text  DEFAULT NULL,themes_de text,keywords_fr text  DEFAULT NULL,keywords_en text DEFAULT NULL,keywords_de text  DEFAULT NULL,distance REAL DEFAULT NULL,bookmarked Smallint DEFAULT NULL, type_fr TEXT, type_en TEXT, type_de TEXT)";

    private static GuichetSQLite instance;
    
    /**
     * Builds the helper lazily from the application context, so the shared instance never holds on
     * to the Activity or other context passed in.
     */
    public static GuichetSQLite getInstance(Context ctx) {
        if (instance == null) {
        	instance = new GuichetSQLite(ctx.getApplicationContext());
        }
        return instance;
    }
    
	public GuichetSQLite(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {	
		db.execSQL(CREATE_DB_QUERY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade discards every row: onCreate rebuilds the table empty, so the data has to be
		// loaded again afterwards.
		db.execSQL("DROP TABLE IF EXISTS bodies;");
		onCreate(db);
	}
	
}
