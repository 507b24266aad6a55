/*
 * Android SQLiteOpenHelper for the definitionQueries database at schema version 1. Its single
 * defqueries table stores rows of project, layer and definition query text under an autoincrement
 * id.
 */
package es.vellanor.ita.crtdrd.client.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DefinitionQueriesDbHelper
  extends SQLiteOpenHelper
{
  public static final Log LOG = LogFactory.getLog(DefinitionQueriesDbHelper.class);
  
  @Override
  public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    // An upgrade drops the table and recreates it empty, so any stored definition queries are
    // discarded.
    database.execSQL("DROP TABLE IF EXISTS defqueries");
    database.execSQL("CREATE TABLE defqueries (id INTEGER PRIMARY KEY AUTOINCREMENT, project TEXT, layer TEXT, defquery TEXT);");
  }
  
  public DefinitionQueriesDbHelper(Context context)
  {
    super(context, "definitionQueries", null, 1);
  }
  
  @Override
  public final void onCreate(SQLiteDatabase database)
  {
	    database.execSQL("CREATE TABLE defqueries (id INTEGER PRIMARY KEY AUTOINCREMENT, project TEXT, layer TEXT, defquery TEXT);");
  }
}
