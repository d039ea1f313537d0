/*
 * Reads and writes address rows in uxiang_address through a DBHelper that each instance creates
 * for itself. Inserts and updates stamp the current epoch milliseconds into modifiedLong, and top1
 * and listAll sort on that column descending, so the most recently saved or edited address comes
 * first. Every read turns rows into objects through getAddress and closes its cursor in a finally
 * block. Read methods swallow exceptions and return null or whatever was collected so far.
 */
package com.beldevo.client.uxiang.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldevo.client.uxiang.biz.AddressDO;
import com.beldevo.client.uxiang.db.DBHelper;
import com.beldevo.client.uxiang.util.CollectionUtil;

import java.util.Date;
import java.util.List;

/**
 * 地址服务类
 */
public class AddressService {
	
	/**
	 * Every method opens the database through this helper, for reads as well as writes.
	 */
	private DBHelper dbHelper;
	
   public AddressService(Context ctx){
	   this.dbHelper = new DBHelper(ctx);
   }
   
   /**
    * 查询最后的一条地址，按照更新时间倒序 
    * @return
    */
   public AddressDO top1(){
	   SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	   Cursor cursor = db.rawQuery("select * from uxiang_address order by modifiedLong desc limit 1 ", null);
	   try{
		   // moveToFirst is false for an empty result, which leads to null; otherwise the first
		   // pass returns, so the body runs at most once.
		   while(cursor.moveToFirst()){
			   return getAddress(cursor);
		   }
		   return null ;
	   } catch (Exception e){
		   // A failure returns null just as an empty table does, so callers cannot tell the two
		   // apart.
		   return null ;
	   } finally{
		   cursor.close();
	   }
   }
   
   /**
    * 查询所有的地址列表，按照更新时间倒序
    * @return
    */
   public List<AddressDO> listAll(){
	   SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	   Cursor cursor = db.rawQuery("select * from uxiang_address order by modifiedLong desc ", null);
	   // The list is never null; if an exception stops the loop, the rows read before it are still
	   // returned.
	   List<AddressDO> result = CollectionUtil.newArrayList();
	   try{
		   while(cursor.moveToNext()){
			   result.add(getAddress(cursor));
		   }
	   } catch (Exception e){
	   } finally{
		   cursor.close();
	   }
	   return result ;
   }
   
   /**
    * 保存地址
    * @param address
    */
   public void save(AddressDO address){
	   SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	   // The same timestamp goes into createLong and modifiedLong, so a new row starts with equal
	   // values and sorts first in top1 and listAll.
	   long time = new Date().getTime();
	   // id is left out so SQLite assigns it; the passed AddressDO keeps whatever id it had.
	   db.execSQL("insert into uxiang_address(userName, address, provice, city, area, proviceId, cityId, areaId, cellPhone, telphone, createLong , modifiedLong) "
	   		+ "values(?,?,?,?,?,?,?,?,?,?,?,?)", 
	   		new Object[]{address.getUserName(), address.getAddress(), address.getProvice(), address.getCity(), address.getArea(),
	   		address.getProviceId(), address.getCityId(), address.getAreaId(), address.getCellPhone(), address.getTelphone(),
	   		time, time
	   		});
   }
   
   /**
    * 更新地址
    * @param address
    */
   public void update(AddressDO address){
	   SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	   // createLong is not touched, and modifiedLong is reset to now, which moves the edited row
	   // to the front. A row is matched by id, so an unknown id changes nothing.
	   db.execSQL("update uxiang_address set userName = ? , address= ?,  provice = ?, city = ?, area = ?, proviceId = ?, cityId = ?, areaId = ?, "
	   			+ "cellPhone = ?, telphone = ? , modifiedLong = ? " +
	   			" where id=?", 
		   		new Object[]{address.getUserName(), address.getAddress(), address.getProvice(), address.getCity(), address.getArea(),
		   		address.getProviceId(), address.getCityId(), address.getAreaId(), address.getCellPhone(), address.getTelphone(),
		   		new Date().getTime(), address.getId()
		   		});
   }
   
   /**
    * 查询单个地址的详细信息
    * @param id
    */
   public AddressDO queryById(long id){
	   SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	   // The id is bound as a string parameter, so no value is pasted into the SQL text.
	   Cursor cursor = db.rawQuery("select * from uxiang_address where id= ? ", new String[]{String.valueOf(id)});
	   try{
		   while(cursor.moveToFirst()){
			   return getAddress(cursor);
		   }
	   } catch (Exception e){
	   } finally{
		   cursor.close();
	   }
	   
	   return null ;
   }
   
   /**
    * Columns are found by name, so this depends on the select * queries returning every
    * uxiang_address column; getColumnIndex gives -1 for a name that is absent.
    */
   private AddressDO getAddress(Cursor cursor){
	   long id = cursor.getLong(cursor.getColumnIndex("id"));
	   String userName = cursor.getString(cursor.getColumnIndex("userName"));
	   String address  = cursor.getString(cursor.getColumnIndex("address"));
	   String provice = cursor.getString(cursor.getColumnIndex("provice"));
	   String city = cursor.getString(cursor.getColumnIndex("city"));
	   String area = cursor.getString(cursor.getColumnIndex("area"));
	   
	   int proviceId = cursor.getInt(cursor.getColumnIndex("proviceId"));
	   int cityId = cursor.getInt(cursor.getColumnIndex("cityId"));
	   int areaId = cursor.getInt(cursor.getColumnIndex("areaId"));
	   
	   String cellPhone = cursor.getString(cursor.getColumnIndex("cellPhone"));
	   String telphone = cursor.getString(cursor.getColumnIndex("telphone"));
	   
	   long createLong = cursor.getLong(cursor.getColumnIndex("createLong"));
	   long modifiedLong = cursor.getLong(cursor.getColumnIndex("modifiedLong"));
	   
	   AddressDO addressDO = new AddressDO();
	   addressDO.setId(id);
	   addressDO.setUserName(userName);
	   addressDO.setAddress(address);
	   addressDO.setProvice(provice);
	   addressDO.setCity(city);
	   addressDO.setArea(area);
	   addressDO.setProviceId(proviceId);
	   addressDO.setCityId(cityId);
	   addressDO.setAreaId(areaId);
	   addressDO.setCellPhone(cellPhone);
	   addressDO.setTelphone(telphone);
	   addressDO.setCreateLong(createLong);
	   addressDO.setModifiedLong(modifiedLong);
	   return addressDO ;
   }
   
   /**
    * 删除
    * @param id
    */
   public void delete(long id){
	   SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	   // Deleting an id that does not exist removes nothing and raises no error.
	   db.execSQL("delete from uxiang_address where id = ? ", new Object[]{id}); 
   }
}
