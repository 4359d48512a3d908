/*
 * Wraps the app's SQLite file "mybaby.db" and maps its rows to Entity subclasses by reflection.
 * onCreate runs the statements of an asset script. Afterwards a caller must call open or
 * startTrans, because every query and write method works on the mDatabase field those set. Queries
 * turn each row into the class named after the table in the FROM clause. Writes put every declared
 * field in as a column and match rows on the entity's key fields. close clears mDatabase again.
 */
package com.elrimex.BabyAlbum.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrimex.BabyAlbum.database.entity.Entity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	public DatabaseHelper(Context context) {
		super(context, "mybaby.db", null, 1);
		mContext = context;
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	/**
	 * Used for the schema asset, the SQL string resources and the package name that
	 * setCursorToList prefixes to entity class names.
	 */
	private Context mContext;
	private SQLiteDatabase mDatabase;
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the schema from the statements in assets/create.sql
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();				
			bis = new BufferedInputStream(mContext.getAssets().open("create.sql"));
			byte[] temp = new byte[1024];
			int size = 0;
			while((size = bis.read(temp,0,temp.length))!=-1)
			{
				baos.write(temp, 0, size);
			}
			// Splitting on every ';' needs statements separated by semicolons, with none inside a
			// literal. An exception from any statement is printed, and the statements after it do
			// not run.
			String[] sqls = baos.toString().split(";");
			for(String sql : sqls)
			{
				db.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null)
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			if (baos != null)
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * The handle chosen by isWriter is kept in mDatabase for the calls that follow.
	 */
	public void open(boolean isWriter) {
		if (isWriter) {			
			mDatabase = getWritableDatabase();			
		} else {
			mDatabase = getReadableDatabase();
		}		
	}	

	/**
	 * Does nothing when nothing is open; otherwise it closes through SQLiteOpenHelper and nulls
	 * mDatabase, so the next session needs open again.
	 */
	public void close(boolean isSubmit) {
		if (mDatabase != null) {
			if (isSubmit) {
				mDatabase.isReadOnly();
			}
			super.close();
			mDatabase = null;
		}
	}
	
	@Override
	public void close() {
		close(true);
	}

	/**
	 * With isWriter true, a transaction begins that doSubmit must commit; with false, a readable
	 * handle is opened and no transaction starts.
	 */
	public void startTrans(boolean isWriter)
	{
		if (isWriter) {
			mDatabase = getWritableDatabase();
			mDatabase.beginTransaction();
		} else {
			mDatabase = getReadableDatabase();
		}
	}
	
	/**
	 * Commits and ends the transaction begun by startTrans(true). Without one (startTrans(false)) it
	 * does nothing.
	 */
	public void doSubmit()
	{
		if (mDatabase.inTransaction()) {
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		}
	}

	/**
	 * The regex captures the text after FROM up to WHERE or the end. For example, "select * from
	 * BlessInfo where isnew=?" gives "BlessInfo", so the rows become BlessInfoEntity. Any other
	 * clause after the table, such as ORDER BY, ends up in the captured name, so only a WHERE may
	 * follow it. With no match, no query runs and the list comes back empty.
	 */
	@SuppressWarnings("rawtypes")
	public List select(int resId, String[] bindArgs) {
		String sql = mContext.getString(resId);
		List<Entity> list = new ArrayList<Entity>();
		Pattern p = Pattern.compile("\\s+from\\s+(.+?)(\\s+where|\\s*$)",
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(sql);
		if (m.find()) {
			Cursor c = mDatabase.rawQuery(sql, bindArgs);
			setCursorToList(m.group(1), c, list);
		}
		return list;
	}
	
	/**
	 * Returns the first column of the first row, as a COUNT(*) query gives, or 0 when there are no
	 * rows.
	 */
	public int selectCount(int resId, String[] bindArgs)
	{
		String sql = mContext.getString(resId);
		int count = 0;		
		Cursor c = mDatabase.rawQuery(sql, bindArgs);
		if(c.moveToNext())
		{
			count = c.getInt(0);
		}
		return count;
	}

	private void setCursorToList(String clazz, Cursor c, List<Entity> list) {
		try {
			// The class name is package name + ".database.entity." + table + "Entity", so each
			// table read here needs such a class with a no-arg constructor.
			Class<?> entityClass = Class.forName(mContext.getPackageName()
					+ ".database.entity." + clazz + "Entity");
			Field[] fields = entityClass.getDeclaredFields();
			while (c.moveToNext()) {
				Entity entity = (Entity) entityClass.newInstance();
				for (Field f : fields) {
					f.setAccessible(true);
					// Fields with no column of the same name keep their default; columns with no
					// field are ignored.
					int index = c.getColumnIndex(f.getName());
					if (index == -1)
						continue;
					String type = f.getType().getSimpleName();
					if ("String".equals(type)) {
						f.set(entity, c.getString(index));
					} else if ("int".equals(type) || "Integer".equals(type)) {
						f.set(entity, c.getInt(index));
					} else if ("double".equals(type) || "Double".equals(type)) {
						f.set(entity, c.getDouble(index));
					} else if ("byte[]".equals(type)) {
						f.set(entity, c.getBlob(index));
					} else if ("long".equals(type) || "Long".equals(type)) {
						f.set(entity, c.getLong(index));
					} else {
						f.set(entity, null);
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			c.close();
		}
	}

	public void insert(Entity entity) {
		ContentValues values = new ContentValues();
		setEntityToValues(entity, values);
		mDatabase.insert(entity.getTableName(), null, values);
	}

	/**
	 * Writes every field and matches rows by the entity's keys. When getKeys is null, the clause
	 * is empty and every row of the table is updated.
	 */
	public void update(Entity entity) {
		ContentValues values = new ContentValues();
		setEntityToValues(entity, values);
		mDatabase.update(entity.getTableName(), values, getWhereClause(entity),
				null);
	}
	
	public void update(String tablename,ContentValues values,String strWhere,String[] args)
	{
		mDatabase.update(tablename, values, strWhere, args);
	}

	public void delete(String tablename,String strWhere,String[] args) {
		mDatabase.delete(tablename, strWhere, args);
	}
	public void delete(Entity entity) {
		// Uses the same key rule as update, so a null key list deletes every row.
		mDatabase.delete(entity.getTableName(), getWhereClause(entity), null);
	}
	
	public void deleteAll(String tablename)
	{
		mDatabase.execSQL("DELETE FROM " + tablename);
	}

	/**
	 * Example: keys {"blessid","photo_id"} with values b1 and p'9 build " AND blessid='b1' AND
	 * photo_id='p''9'", and substring(4) then drops the leading " AND". A null field value becomes
	 * the text 'null'.
	 */
	private String getWhereClause(Entity entity) {
		StringBuilder where = new StringBuilder();
		if (entity.getKeys() != null) {
			for (String key : entity.getKeys()) {
				where.append(" AND ");
				where.append(key);
				where.append("='");
				try {
					Field f = entity.getClass().getDeclaredField(key);
					f.setAccessible(true);
					// escape quotes so the value stays inside the SQL literal
					where.append(String.valueOf(f.get(entity)).replace("'", "''"));
					where.append("'");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return where.length() > 0 ? where.substring(4) : where.toString();
	}

	private void setEntityToValues(Entity entity, ContentValues values) {
		try {
			// getDeclaredFields covers only the subclass's own fields, so Entity's tableName and
			// keys are never written as columns.
			Field[] fields = entity.getClass().getDeclaredFields();
			for (Field f : fields) {
				f.setAccessible(true);
				String type = f.getType().getSimpleName();
				if ("String".equals(type)) {
					values.put(f.getName(), (String) f.get(entity));
				} else if ("int".equals(type) || "Integer".equals(type)) {
					values.put(f.getName(), (Integer) f.get(entity));
				} else if ("double".equals(type) || "Double".equals(type)) {
					values.put(f.getName(), (Double) f.get(entity));
				} else if ("byte[]".equals(type)) {
					values.put(f.getName(), (byte[]) f.get(entity));
				} else if ("long".equals(type) || "Long".equals(type)) {
					values.put(f.getName(), (Long) f.get(entity));
				} else {
					values.put(f.getName(), (String) null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
