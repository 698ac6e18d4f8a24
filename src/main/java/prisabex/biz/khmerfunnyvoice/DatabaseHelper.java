/*
 * Stores voice items in one SQLite table of id, category, title and status, which is dropped and
 * rebuilt whenever the schema version changes. Each method opens the database through the helper
 * and maps clsItem getters to columns. Most of them close the database before returning, but
 * getAllItems returns a live cursor that the caller must close.
 */
package prisabex.biz.khmerfunnyvoice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{ 
    static final String dbName="db"; 
    static final String voiceTbl="tbl_funnyvoice"; 
    
    static final String colId="Id"; 
    static final String colCategory="Category";
    static final String colTitle="Title"; 
    static final String colStatus="Status"; 

    public DatabaseHelper(Context context)
    {
        super(context,dbName,null,33);
    }
    
    @Override public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE "+voiceTbl+" ("+ 
                   colId+" INTEGER PRIMARY KEY, "+
                   colCategory+" TEXT, "+ 
                   colTitle+" TEXT, "+ 
                   colStatus+" TEXT"+ 
                   ")");
    }
    
    @Override public void onUpgrade(SQLiteDatabase db, int oldversion,
                                    int newversion)
    {
        // Any stored rows are lost here, because the table is dropped before onCreate recreates it
        // empty.
        db.execSQL("DROP TABLE IF EXISTS "+voiceTbl+"");
        onCreate(db);
    }

    //---insert an item into the database---
    void AddItem(clsItem _item)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        // The id comes from the item, not from SQLite. If that id is already stored, the primary
        // key rejects the row, insert returns -1 and that result is ignored.
        cv.put(colId,_item.getID());
        cv.put(colCategory,_item.getCategory());
        cv.put(colTitle,_item.getTitle());
        cv.put(colStatus,_item.getStatus());
        
        db.insert(voiceTbl,colId,cv);
        db.close();
    }

    //---update---
    public int UpdateItem(clsItem _item) {
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put(colCategory,_item.getCategory());
        cv.put(colTitle,_item.getTitle());
        cv.put(colStatus,_item.getStatus());

        // Returns the number of rows changed, which is 0 when no row has the item's id; the id
        // itself is never rewritten.
        return db.update(voiceTbl,
                         cv,
                         colId+"=?",
                         new String[] {String.valueOf(_item.getID())});
    }


    //---deletes a particular item---
    public void DeleteItem(String _id)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        db.delete(voiceTbl,colId+"=?",new String[] {_id});
        db.close();
    }

    /**
     * Counts the rows whose Id equals id. Because Id is the primary key the result is 0 or 1, so
     * if id 7 is stored the method returns 1.
     */
    public int getItemValidate(int id) {
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cur=db.rawQuery("SELECT "+colId+" FROM "+voiceTbl+" WHERE "+colId+"="+String.valueOf(id),null);
        int record = cur.getCount();
        cur.close();
        db.close();
        
        return record;
    }

    //---retrieves all the items---
    Cursor getAllItems()
    {
        SQLiteDatabase db=this.getWritableDatabase();
        // Id is renamed _id, the column name that Android's CursorAdapter requires.
        Cursor cur=db.rawQuery("SELECT "+colId+" as _id,"+
                        colCategory+","+
                        colTitle+","+
                        colStatus+" "+
                        "FROM "+voiceTbl,
                        null);
        return cur;
    }

    int getMaxID() {
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cur=db.rawQuery("SELECT Max("+colId+") FROM "+voiceTbl,
                        null);
        int maxid=0;
        
        // moveToFirst guards the read, so maxid stays 0 when the cursor has no row.
        if (cur.moveToFirst()) {
            maxid=cur.getInt(0);
        } 

        cur.close();
        db.close();

        return maxid;
    }
}
