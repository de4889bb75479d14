/*
 * Keeps one SQLite database of categories, products, groups, printers, their field values, search
 * fields, news, delegates with contacts and coordinates, and resources, and exposes typed read,
 * replace and delete calls over it. open() must run first: it opens the writable database and
 * stores the Context that every write uses to post a change notification on AUTHORITY_URI plus the
 * table name. Cursor-returning reads hand the open cursor to the caller, while single-row and list
 * lookups close their own. The filter queries build SQL from per-field subqueries joined with
 * INTERSECT, so a row must match every selected field. Callers may bracket several writes with
 * trBegin, trSetSuccessful and trEnd.
 */
package com.welreno.rcc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.welreno.rcc.model.Category;
import com.welreno.rcc.model.Contact;
import com.welreno.rcc.model.Coordinate;
import com.welreno.rcc.model.DBInfo;
import com.welreno.rcc.model.Delegate;
import com.welreno.rcc.model.FilterParams;
import com.welreno.rcc.model.Group;
import com.welreno.rcc.model.GroupField;
import com.welreno.rcc.model.News;
import com.welreno.rcc.model.Printer;
import com.welreno.rcc.model.PrinterField;
import com.welreno.rcc.model.Product;
import com.welreno.rcc.model.Resource;
import com.welreno.rcc.model.SearchField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZebraDbAdapter {

	public static final String AUTHORITY = "com.welreno.rcc";
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	private static final String DATABASE_NAME = "rrc.db";

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; onUpgrade only rebuilds
	 * when the stored version is below 12.
	 */
	private static final int DATABASE_VERSION = 12;

	/**
	 * Assigned by open() and used by every replace and delete to reach the ContentResolver for
	 * notifications.
	 */
	Context cnt;
	private SQLiteDatabase db;
	private DBHelper dbHelper = null;

	/**
	 * getWritableDatabase runs DBHelper.onCreate or onUpgrade when needed, so the schema exists
	 * before any other call.
	 */
	public void open(Context cnt) throws SQLException {
		dbHelper = new DBHelper(cnt);
		db = dbHelper.getWritableDatabase();
		this.cnt = cnt;
	}

	/**
	 * Starts a transaction on the shared connection; it must be closed with trEnd on the same
	 * thread.
	 */
	public void trBegin() {
		db.beginTransaction();
	}

	/**
	 * Marks the current transaction for commit; without it trEnd rolls back all writes since
	 * trBegin.
	 */
	public void trSetSuccessful() {
		db.setTransactionSuccessful();
	}

	/**
	 * Commits or rolls back depending on trSetSuccessful. Change notifications sent inside the
	 * transaction have already gone out before this point.
	 */
	public void trEnd() {
		db.endTransaction();
	}

	/**
	 * Closes the connection through the helper; the db field still refers to the closed database,
	 * so open() must be called again before reuse.
	 */
	public void close() {
		if (dbHelper != null)
			dbHelper.close();
	}

	/**
	 * db.replace runs INSERT OR REPLACE, so a row whose primary key already exists is deleted and
	 * reinserted with the new values. Returns the new row id, or -1 on failure; the notification
	 * is sent either way.
	 */
	private long replace(String table, String nullColumnHack,
			ContentValues values) {
		long id = db.replace(table, nullColumnHack, values);
		cnt.getContentResolver().notifyChange(
				Uri.withAppendedPath(AUTHORITY_URI, table), null);
		return id;
	}

	/**
	 * Passing 0 as the old version meets the below-12 condition in onUpgrade, so every table is
	 * dropped and recreated empty. No change notifications are sent here.
	 */
	public void clearAll() {
		dbHelper.onUpgrade(db, 0, 1);
	}

	/**
	 * Matches on the _id column, so it only works for tables that have one; the field tables use
	 * composite keys and have their own delete methods.
	 */
	public void deleteById(String table, int id) {
		db.delete(table, "_id = ?", new String[] { String.valueOf(id) });
		cnt.getContentResolver().notifyChange(
				Uri.withAppendedPath(AUTHORITY_URI, table), null);
	}

	public void deleteAll(String table) {
		db.delete(table, null, null);
		cnt.getContentResolver().notifyChange(
				Uri.withAppendedPath(AUTHORITY_URI, table), null);
	}

	/**
	 * The table name is joined into the SQL text as given, so it must be one of the schema's table
	 * names.
	 */
	public Cursor getAllRows(String table) {
		return db.rawQuery("SELECT * FROM " + table, null);
	}

	public DBInfo getDBInfo(int id) {
		// moveToFirst followed by isAfterLast covers an empty result, in which case null is
		// returned; only the first matching row is read.
		Cursor c = db.rawQuery("SELECT * FROM db_info WHERE _id = " + String.valueOf(id) + ";", null);
		DBInfo o = null;
		if (c != null) {
			c.moveToFirst();
			if (!c.isAfterLast()) {
				o = DBInfo.toObject(c);
			}	
			c.close();
		}
		return o;
	}

	public long replaceDBInfo(DBInfo o) {
		return replace("db_info", null, o.toContentValues());
	}

	public Cursor getNewses() {
		// date is a TEXT column, so the ordering is by string comparison, not by calendar value.
		return db.rawQuery("SELECT  * FROM news ORDER BY date DESC;", null);
	}

	public void replaceNews(News o) {
		replace("news", null, o.toContentValues());
	}
	
	public void deleteNews(News o) {
		deleteById("news", o.getId());
	}

	public Category getCategory(int id) {
		Cursor c = db.rawQuery("SELECT * FROM categories WHERE _id = " + id + ";", null);
		Category o = null;
		if (c != null) {
			c.moveToFirst();
			if (!c.isAfterLast()) {
				o = Category.toObject(c);
			}
			c.close();
		}
		return o;
	}

	public Cursor getCategories() {
		// orderNumber is TEXT, so the sort is by string: in DESC order "9" comes before "10".
		return db.rawQuery("SELECT * FROM categories ORDER BY orderNumber DESC;", null);
	}

	public void replaceCat(Category o) {
		replace("categories", null, o.toContentValues());
	}

	public void deleteCategory(Category o) {
		deleteById("categories", o.getId());
	}

	public Cursor getProducts(String id) {
		// id is placed into the SQL unquoted, so it must be a numeric string; an empty string
		// gives a syntax error.
		return db.rawQuery("SELECT * FROM products WHERE catID = " + id + ";", null);
	}

	public void replaceProduct(Product o) {
		replace("products", null, o.toContentValues());
	}

	public void deleteProduct(Product o) {
		deleteById("products", o.getId());
	}

	public Cursor getAllGroups() {
		return getAllRows("groups");
	}

	public Group getGroup(int id) {
		Cursor c = db.rawQuery("SELECT * FROM groups WHERE _id = " + id + ";", null);
		Group o = null;
		if (c != null) {
			c.moveToFirst();
			if (!c.isAfterLast()) {
				o = Group.toObject(c);
	        }
			c.close();
		}
		return o;
	}

	public Cursor getGroups(String id) {
		return db.rawQuery("SELECT * FROM groups WHERE catID = " + id + ";", null);
	}

	public void replaceGroup(Group o) {
		replace("groups", null, o.toContentValues());
	}

	public void deleteGroup(Group o) {
		// Groups are deleted by getGroupId, not getId.
		deleteById("groups", o.getGroupId());
	}

	public Cursor getGroupFields(int id) {
		return db.rawQuery("SELECT * FROM group_fields WHERE group_id = " + id + ";", null);
	}

	public void replaceGroupField(GroupField o) {
		replace("group_fields", null, o.toContentValues());
	}

	/**
	 * Removes every field row of the group, whatever its field_id and value_id.
	 */
	public void deleteGroupField(int groupId) {
		db.delete("group_fields", "group_id = ? ", new String[] { String.valueOf(groupId) });
		cnt.getContentResolver().notifyChange(
				Uri.withAppendedPath(AUTHORITY_URI, "group_fields"), null);
	}

	/**
	 * Removes all value_id rows of one field of the group, since value_id is not part of the
	 * condition.
	 */
	public void deleteGroupField(int groupId, int fieldId) {
		db.delete("group_fields", "group_id = ? AND field_id = ? ", new String[] { String.valueOf(groupId), String.valueOf(fieldId) });
		cnt.getContentResolver().notifyChange(
				Uri.withAppendedPath(AUTHORITY_URI, "group_fields"), null);
	}

	public Cursor getAllPrinters() {
		return getAllRows("printers");
	}

	public Cursor getPrinters(int id) {
		return db.rawQuery("SELECT * FROM printers WHERE group_id = " + id + " ORDER BY name ASC;", null);
	}

	public Cursor searchPrinters(String pattern) {
		// Case-insensitive prefix match: a pattern of "ZT" binds "zt%". A % or _ inside the
		// pattern still acts as a LIKE wildcard.
		return db.rawQuery("SELECT * FROM printers WHERE LOWER(name) LIKE ? ORDER BY name ASC;", new String[] { pattern.toLowerCase() + "%" });
	}

	public void replacePrinter(Printer o) {
		replace("printers", null, o.toContentValues());
	}

	public void deletePrinter(Printer o) {
		deleteById("printers", o.getPrinterId());
	}

	public Cursor getPrinterFields(int id) {
		return db.rawQuery("SELECT * FROM printer_fields WHERE printer_id = " + id + ";", null);
	}

	public void replacePrinterField(PrinterField o) {
		replace("printer_fields", null, o.toContentValues());
	}

	/**
	 * Removes every field row of the printer; the two-argument overload removes a single field.
	 */
	public void deletePrinterField(int printerId) {
		db.delete("printer_fields", "printer_id = ? ", new String[] { String.valueOf(printerId) });
		cnt.getContentResolver().notifyChange(
				Uri.withAppendedPath(AUTHORITY_URI, "printer_fields"), null);
	}

	public void deletePrinterField(int printerId, int fieldId) {
		db.delete("printer_fields", "printer_id = ? AND field_id = ? ", new String[] { String.valueOf(printerId), String.valueOf(fieldId) });
		cnt.getContentResolver().notifyChange(
				Uri.withAppendedPath(AUTHORITY_URI, "printer_fields"), null);
	}

	public Cursor getSearchFields(String id) {
		return db.rawQuery("SELECT * FROM search_fields WHERE category_id = " + id + ";", null);
	}

	public void replaceSearchField(SearchField o) {
		replace("search_fields", null, o.toContentValues());
	}

	/**
	 * Clears all search fields of a category; the two-argument overload removes all value rows of
	 * one field.
	 */
	public void deleteSearchField(int catId) {
		db.delete("search_fields", "category_id = ? ", new String[] { String.valueOf(catId) });
		cnt.getContentResolver().notifyChange(
				Uri.withAppendedPath(AUTHORITY_URI, "search_fields"), null);
	}

	public void deleteSearchField(int catId, int fieldId) {
		db.delete("search_fields", "category_id = ? AND field_id = ? ", new String[] { String.valueOf(catId), String.valueOf(fieldId) });
		cnt.getContentResolver().notifyChange(
				Uri.withAppendedPath(AUTHORITY_URI, "search_fields"), null);
	}

	public Cursor getAllResources() {
		return getAllRows("resources");
	}

	public void replaceResource(Resource o) {
		replace("resources", null, o.toContentValues());
	}

	public void deleteAllResources() {
		deleteAll("resources");
	}

	public void replaceContact(Contact o) {
		replace("contactss", null, o.toContentValues());
	}

	public void deleteContact(Contact o) {
		deleteById("contactss", o.getId());
	}
		
	public void replaceCoord(Coordinate o) {
		replace("coordinates", null, o.toContentValues());
	}

	public void deleteCoordinate(Coordinate o) {
		deleteById("coordinates", o.getId());
	}
		
	public Coordinate getCoordByDeleg(int idSup) {
		// If several coordinates share id_sup, only the first row returned is used; none gives
		// null.
		Cursor c = db.rawQuery("SELECT * FROM coordinates WHERE id_sup = " + idSup + ";", null);
		Coordinate o = null;
		if (c != null) {
			c.moveToFirst();
			if (!c.isAfterLast()) {
				o = Coordinate.toObject(c);
			}
			c.close();
		}
		return o;
	}
	
	public void replaceSup(Delegate o) {
		replace("delegates", null, o.toContentValues());
	}

	public void deleteSupplier(Delegate o) {
		deleteById("delegates", o.getId());
	}


	public List<Contact> getAllContactBySId(int id) {
		List<Contact> contList = new ArrayList<Contact>();
		// The whole result is copied into the list and the cursor is closed, so the caller gets no
		// open cursor; no rows gives an empty list.
		Cursor c = db.rawQuery("SELECT * FROM contactss WHERE idDeleg = " + id + ";", null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					contList.add(Contact.toObject(c));
				} while (c.moveToNext());
			}
			c.close();
		}
		return contList;
	}

	public Cursor getAllDelegates() {
		return getAllRows("delegates");
	}

	public List<Delegate> findDelegates(String text, boolean useType1, boolean useType2, boolean useType3) {
		List<Delegate> supList = new ArrayList<Delegate>();
		// With no type selected the query is skipped and an empty list is returned.
		if (!useType1 && !useType2 && !useType3) {
			return supList;
		}
		String lowerText = text.toLowerCase();
		// unselected types fall back to 0
		int typeId1 = 0, typeId2 = 0, typeId3 = 0;
		// With useType1 and useType3 set, the condition reads idType = 1 OR idType = 0 OR idType =
		// 3.
		if (useType1)
			typeId1 = 1;
		if (useType2)
			typeId2 = 2;
		if (useType3)
			typeId3 = 3;
		// Only a trailing % is added, so text must match the start of city_s, name_s or address_s;
		// the text is lowercased but the columns are compared as stored.
		String like = lowerText + "%";
		Cursor c = db.rawQuery("SELECT * FROM delegates WHERE (city_s LIKE ? OR name_s LIKE ? OR address_s LIKE ?) " +
								"AND (idType = " + typeId1 + " OR idType = " + typeId2 + " OR idType = " + typeId3 + ") " +
								" ORDER BY name ASC;", new String[] { like, like, like });
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					supList.add(Delegate.toObject(c));
				} while (c.moveToNext());
			}
			c.close();
		}
		return supList;
	}

	// Search fields shared by all given categories (intersection over categories)
	public Cursor getFilterParams(List<Integer> ids) {
		// Returns null for an empty list. For ids [3, 5] the subquery tin is the field tuples of
		// category 3 INTERSECT those of category 5, and the outer query returns the search_fields
		// rows of category 3 or 5 that match a tuple in tin, so a shared tuple appears once for
		// each category.
		Cursor c = null;
		if (ids.size() > 0) {

			StringBuffer sb = new StringBuffer();

			sb.append("SELECT search_fields.field_name, search_fields.field_unit, search_fields.field_type_id, search_fields.field_type, search_fields.value_name");
			sb.append(" FROM search_fields, (");
			// f stays false only for the first id, so separators are placed between ids and never
			// before the first.
			boolean f = false;
			for (Integer id : ids) {
				if (f) {
					sb.append(" INTERSECT ");
				}
				sb.append("SELECT search_fields.field_name, search_fields.field_unit, search_fields.field_type_id, search_fields.field_type, search_fields.value_name");
				sb.append(" FROM search_fields WHERE category_id = " + id);
				f = true;
			}
			sb.append(") AS tin");
			sb.append(" WHERE (");
			f = false;
			for (Integer id : ids) {
				if (f) {
					sb.append(" OR ");
				}
				sb.append("search_fields.category_id = " + id);
				f = true;
			}
			sb.append(")");
			// All five columns must be equal; a row with NULL in any of them never joins, because
			// NULL = NULL is not true in SQL.
			sb.append(" AND search_fields.field_name = tin.field_name");
			sb.append(" AND search_fields.field_unit = tin.field_unit");
			sb.append(" AND search_fields.field_type_id = tin.field_type_id");
			sb.append(" AND search_fields.field_type = tin.field_type");
			sb.append(" AND search_fields.value_name = tin.value_name");
			sb.append(";");

			c = db.rawQuery(sb.toString(), null);
		}
		return c;
	}

	/**
	 * Returns null when cats is null or empty or pms is empty. Within one parameter the selected
	 * values are ORed; across parameters the group id sets are intersected, so a group must match
	 * all of them.
	 */
	public Cursor getFilterGroups(List<Integer> cats, Map<String, FilterParams> pms) {
		Cursor c = null;
		if (cats != null && cats.size() > 0 && pms.size() > 0) {
			StringBuffer sb = new StringBuffer();
			List<String> args = new ArrayList<String>();

			// The category list is built first because the empty-buffer check picks out the first
			// id; the SELECT prefix is inserted at position 0 afterwards.
			for (Integer id : cats) {
				if (sb.length() > 0) {
					sb.append(" OR ");
				}
				sb.append("catID = " + id);
			}
			sb.insert(0, "SELECT * FROM groups WHERE ( ");
			sb.append(" ) AND (groups._id IN ( ");

			boolean firstFp = true;
			for (Map.Entry<String, FilterParams> e : pms.entrySet()) {
				FilterParams fp = e.getValue();
				// Parameters with nothing selected add no subquery and no arguments, so they do
				// not narrow the result.
				if (fp.getSelected().size() > 0) {
					if (!firstFp) {
						sb.append(" INTERSECT");
					}
					// Example for a parameter with values red and blue selected: SELECT
					// group_fields.group_id FROM group_fields WHERE name = ? AND unit = ? AND (
					// value = ? OR value = ? ), with four arguments added.
					sb.append(" SELECT group_fields.group_id FROM group_fields");
					sb.append(" WHERE name = ?");
					args.add(String.valueOf(fp.getName()));
					sb.append(" AND unit = ?");
					args.add(String.valueOf(fp.getUnit()));

					sb.append(" AND ( ");
					boolean first = true;
				
					for (String v : fp.getSelected()) {
						if (!first) {
							sb.append(" OR ");
						}
						sb.append("value = ?");
						args.add(String.valueOf(v));
						first = false;
					}
	
					sb.append(" )");
					firstFp = false;
				}
			}

			sb.append(" )) ORDER BY _id ASC;");

			// Arguments were added in the same order as the ? marks were appended, which keeps
			// each binding on its placeholder.
			c = db.rawQuery(sb.toString(), args.toArray(new String[0]));
		}
		return c;
	}

	/**
	 * Same scheme as getFilterGroups, limited to one group: null when pms is empty, otherwise
	 * printers whose id is in the intersection of the per-parameter subqueries, ordered by name.
	 */
	public Cursor getFilterPrinters(int groupId, Map<String, FilterParams> pms) {
		Cursor c = null;
		if (pms.size() > 0) {
			StringBuffer sb = new StringBuffer();
			List<String> args = new ArrayList<String>();

			sb.append("SELECT * FROM printers WHERE group_id = " + groupId);
			sb.append(" AND printers._id IN (");

			boolean firstFp = true;
			for (Map.Entry<String, FilterParams> e : pms.entrySet()) {
				FilterParams fp = e.getValue();
				if (fp.getSelected().size() > 0) {
					if (!firstFp) {
						sb.append(" INTERSECT");
					}
					sb.append(" SELECT printer_fields.printer_id FROM printer_fields");
					sb.append(" WHERE name = ?");
					args.add(String.valueOf(fp.getName()));
					sb.append(" AND unit = ?");
					args.add(String.valueOf(fp.getUnit()));

					sb.append(" AND ( ");
					boolean first = true;
				
					for (String v : fp.getSelected()) {
						if (!first) {
							sb.append(" OR ");
						}
						sb.append("value = ?");
						args.add(String.valueOf(v));
						first = false;
					}
	
					sb.append(" )");
					firstFp = false;
				}
			}

			sb.append(" ) ORDER BY name ASC;");
			c = db.rawQuery(sb.toString(), args.toArray(new String[0]));
		}
		return c;
	}
	
	/**
	 * SQLiteOpenHelper calls onCreate when the file has no schema and onUpgrade when the stored
	 * version is lower than DATABASE_VERSION.
	 */
	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE db_info (_id INTEGER PRIMARY KEY, info TEXT, date TEXT);");
			db.execSQL("CREATE TABLE coordinates (_id INTEGER PRIMARY KEY, lat TEXT, lng TEXT, id_sup NUMERIC, remove TEXT, md TEXT);");
			db.execSQL("CREATE TABLE contactss (_id INTEGER PRIMARY KEY, idDeleg NUMERIC, cv TEXT, idType NUMERIC, remove TEXT, md TEXT);");
			db.execSQL("CREATE TABLE news (_id INTEGER PRIMARY KEY, name TEXT, description TEXT, date TEXT, image TEXT, linkHeader TEXT, linkValue TEXT, remove TEXT, md TEXT);");
			db.execSQL("CREATE TABLE delegates (_id INTEGER PRIMARY KEY, name TEXT, name_s TEXT, city TEXT, city_s TEXT, address TEXT, address_s TEXT, zip TEXT, idType NUMERIC, remove TEXT, md TEXT);");
			db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY, name TEXT, remove TEXT, orderNumber TEXT, md TEXT);");
			db.execSQL("CREATE TABLE products (_id INTEGER PRIMARY KEY, model TEXT, catID NUMERIC, description TEXT, image TEXT, remove TEXT, md TEXT);");
			db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, catID NUMERIC, name TEXT, description TEXT, remove TEXT, md TEXT, image TEXT);");
			// The composite key means replace on the same group_id, field_id and value_id
			// overwrites that row instead of adding another.
			db.execSQL("CREATE TABLE group_fields (group_id INTEGER, field_id INTEGER, value_id INTEGER, name TEXT, unit TEXT, value TEXT, PRIMARY KEY(group_id, field_id, value_id));");
			db.execSQL("CREATE TABLE printers (_id INTEGER PRIMARY KEY, group_id NUMERIC, name TEXT, description TEXT, remove TEXT, md TEXT);");
			// printer_fields has one row per printer and field, since value_id is not in its key.
			db.execSQL("CREATE TABLE printer_fields (printer_id INTEGER, field_id INTEGER, name TEXT, unit TEXT, value TEXT, PRIMARY KEY(printer_id, field_id));");
			db.execSQL("CREATE TABLE search_fields (category_id INTEGER, field_id INTEGER, value_id INTEGER, field_name TEXT, value_name TEXT, field_unit TEXT, field_type_id INTEGER, field_type TEXT, PRIMARY KEY(category_id, field_id, value_id));");

			db.execSQL("CREATE TABLE resources (_id INTEGER PRIMARY KEY, name TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any older version loses all data: each table is dropped, including f_values and
			// fields, which onCreate no longer creates, and the current schema is built again
			// empty.
			if (oldVersion < 12) {
				L.w("Remove old DB");
				db.execSQL("DROP TABLE IF EXISTS db_info");
				db.execSQL("DROP TABLE IF EXISTS news");
				db.execSQL("DROP TABLE IF EXISTS categories");
				db.execSQL("DROP TABLE IF EXISTS products");
				db.execSQL("DROP TABLE IF EXISTS coordinates");
				db.execSQL("DROP TABLE IF EXISTS contactss");
				db.execSQL("DROP TABLE IF EXISTS delegates");
				db.execSQL("DROP TABLE IF EXISTS groups");
				db.execSQL("DROP TABLE IF EXISTS f_values");
				db.execSQL("DROP TABLE IF EXISTS fields");
				db.execSQL("DROP TABLE IF EXISTS group_fields");
				db.execSQL("DROP TABLE IF EXISTS printers");
				db.execSQL("DROP TABLE IF EXISTS printer_fields");
				db.execSQL("DROP TABLE IF EXISTS search_fields");
				db.execSQL("DROP TABLE IF EXISTS resources");
				onCreate(db);
			}
		}

	}
	
}
