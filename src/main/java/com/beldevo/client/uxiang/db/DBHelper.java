/*
 * Opens the local SQLite file and creates its two tables the first time the file is created. One
 * table uses a caller-supplied id and the other an autoincrement id.
 */
package com.beldevo.client.uxiang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{

	public DBHelper(Context context) {
		// onCreate runs only when the file does not exist yet. Raising this version number makes
		// SQLiteOpenHelper call onUpgrade on existing installs.
		super(context, "uxiang.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id has no autoincrement, so every insert into uxiang_item must supply it.
		db.execSQL("create table uxiang_item(id NUMERIC primary key, cityId NUMERIC, title varchar(256), picUrl varchar(512), weight smallint ,"
				+ " newPrice smallint, oldPrice smallint,price smallint,delPrice smallint, catId interger, createLong NUMERIC, modifiedLong NUMERIC, favorited smallint, buys smallint)");
		db.execSQL("create table uxiang_address(id integer primary key autoincrement, userName varchar(128), address  varchar(256),"  +
				" provice  varchar(30), city varchar(30), area varchar(30), " +
				" proviceId smallint ,  cityId smallint , areaId smallint ,  cellPhone varchar(50),  telphone varchar(50), "  +
				" createLong NUMERIC, modifiedLong NUMERIC)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
