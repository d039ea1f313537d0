/*
 * Stores item records in uxiang_item through its own DBHelper, keyed by the item id that the
 * caller supplies. save and update do the writes. The saveOrUpdate variants and addBuyNums first
 * call queryById to choose between them, and then they replace all fields, copy only buys and
 * cityId onto the stored row, or add the chosen quantity to the stored buys. The list queries
 * filter on cityId, cap their results and build objects through getItem; exceptions in queryById
 * are not caught and reach its callers.
 */
package com.beldevo.client.uxiang.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.db.DBHelper;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.LogUtil;

import java.util.Date;
import java.util.List;

/**
 * 商品服务类
 */
public class ItemService {
	
	private DBHelper dbHelper;
	
   public ItemService(Context ctx){
	   this.dbHelper = new DBHelper(ctx);
   }
   
   /**
    * When the row exists, every stored field is overwritten from itemDO, including favorited and
    * buys.
    */
   public void saveOrUpdate(ItemDO itemDO){
	   ItemDO _itemFromDB = queryById(itemDO.getId());
	   if(_itemFromDB != null){
		   update(itemDO);
	   } else {
		   save(itemDO);
	   }
   }
   
   
   /**
    * For an existing row, only buys and cityId come from itemDO; title, favorited and the other
    * stored values are kept, while update refreshes modifiedLong.
    */
   public void saveOrUpdateForShoppingEnd(ItemDO itemDO){
	   ItemDO _itemFromDB = queryById(itemDO.getId());
	   if(_itemFromDB != null){
		   _itemFromDB.setBuys(itemDO.getBuys());
		   _itemFromDB.setCityId(itemDO.getCityId());
		   update(_itemFromDB);
	   } else {
		   save(itemDO);
	   }
   }
   
   /**
    * 查询城市下的商品列表，按照更新时间倒序，最多 number 条
    * @return
    */
   public List<ItemDO> top(long cId, int number){
	   SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	   // Returns only the rows of the given city, newest modification first, with number as the
	   // row cap.
	   Cursor cursor = db.rawQuery("select * from uxiang_item where cityId= ? order by modifiedLong desc limit ? ", 
			   new String[]{String.valueOf(cId), String.valueOf(number)});
	   List<ItemDO> result = CollectionUtil.newArrayList();
	   try{
		   while(cursor.moveToNext()){
			   result.add(getItem(cursor));
		   }
	   } catch (Exception e){
	   } finally{
		   cursor.close();
	   }
	   return result ;
   }
   
   public List<ItemDO> collectionList(long cId){
	   SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	   // Only rows whose favorited flag is exactly 1, capped at 100.
	   Cursor cursor = db.rawQuery("select * from uxiang_item where cityId = ? and favorited=1 order by modifiedLong desc limit ? ", 
			   new String[]{String.valueOf(cId), String.valueOf(100)});
	   List<ItemDO> result = CollectionUtil.newArrayList();
	   try{
		   while(cursor.moveToNext()){
			   LogUtil.logTagE("add");
			   result.add(getItem(cursor));
		   }
	   } catch (Exception e){
	   } finally{
		   cursor.close();
	   }
	   LogUtil.logTagE("result.size = " + result.size());
	   return result ;
   }
   
   public List<ItemDO> buyList(long cId){
	   SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	   // Sorted by purchase count instead of time, so the items bought most come first; rows with
	   // zero buys are excluded.
	   Cursor cursor = db.rawQuery("select * from uxiang_item where cityId = ? and  buys > 0 order by buys desc limit ? ", 
			   new String[]{String.valueOf(cId), String.valueOf(100)});
	   List<ItemDO> result = CollectionUtil.newArrayList();
	   try{
		   while(cursor.moveToNext()){
			   LogUtil.logTagE("addBuy");
			   result.add(getItem(cursor));
		   }
	   } catch (Exception e){
	   } finally{
		   cursor.close();
	   }
	   LogUtil.logTagE("buyList.size = " + result.size());
	   return result ;
   }
   
   /**
    * Example: with a stored buys of 3 and a choiceNum of 2, the stored buys becomes 5. With no
    * stored row, buys becomes 2 and the whole itemDO is inserted.
    */
   public void addBuyNums(ItemDO itemDO){
	   ItemDO _itemFromDB = queryById(itemDO.getId());
	   if(_itemFromDB != null){
		   _itemFromDB.setBuys((_itemFromDB.getBuys() + itemDO.getChoiceNum()));
		   update(_itemFromDB);
	   } else {
		   itemDO.setBuys(itemDO.getChoiceNum());
		   save(itemDO);
	   }
   }
   
   /**
    * 保存商品
    * @param itemDO
    */
   public void save(ItemDO itemDO){
	   long time = new Date().getTime();

	   SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	  
	   // Only ten columns are written, so newPrice, oldPrice, price and delPrice stay NULL on
	   // these rows. Because id is supplied, reusing an existing id breaks the primary key and
	   // execSQL throws.
	   db.execSQL("insert into uxiang_item(id , cityId, title,picUrl,weight, catId, createLong, modifiedLong,  favorited, buys) "
	   		+ "values(?,?,?,?,?,?,?,?,?,?)", 
	   		new Object[]{
	   		itemDO.getId(), 
	   		itemDO.getCityId(), 
	   		itemDO.getTitle(), 
	   		itemDO.getPicUrl(), 
	   		itemDO.getWeight(),
	   		itemDO.getCatId(), 
	   		time, 
	   		time,
	   		itemDO.getFavorited(),
	   		itemDO.getBuys()
	   		});
   }
   
   /**
    * 更新商品
    * @param itemDO
    */
   public void update(ItemDO itemDO){
	   SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	   // createLong is not in the set list, so an update never changes it.
	   db.execSQL("update uxiang_item set cityId = ? , title = ? , picUrl= ?, weight= ? , catId = ? , modifiedLong = ? , favorited = ? , buys= ?  where id=?", 
		   		new Object[]{itemDO.getCityId(), itemDO.getTitle(), itemDO.getPicUrl(), itemDO.getWeight(), itemDO.getCatId(), 
		   		new Date().getTime(), itemDO.getFavorited(), itemDO.getBuys(), itemDO.getId()
		   		});
   }
   
   /**
    * 查询单个商品的详细信息
    * @param id
    */
   public ItemDO queryById(long id){
	   SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	   Cursor cursor = db.rawQuery("select * from uxiang_item where id= ? ", new String[]{String.valueOf(id)});
	   try{
		   // There is no catch here, so a cursor failure travels up through saveOrUpdate,
		   // saveOrUpdateForShoppingEnd and addBuyNums.
		   while(cursor.moveToFirst()){
			   return getItem(cursor);
		   }
	   } finally{
		   cursor.close();
	   }
	   
	   return null ;
   }
   
   private ItemDO getItem(Cursor cursor){
	   long id = cursor.getLong(cursor.getColumnIndex("id"));
	   // cityId is read as an int and widened to long for the setter.
	   long cityId = cursor.getInt(cursor.getColumnIndex("cityId"));
	   String title = cursor.getString(cursor.getColumnIndex("title"));
	   String picUrl  = cursor.getString(cursor.getColumnIndex("picUrl"));
	   int weight = cursor.getInt(cursor.getColumnIndex("weight"));
	   long catId = cursor.getLong(cursor.getColumnIndex("catId"));
	   long createLong = cursor.getLong(cursor.getColumnIndex("createLong"));
	   long modifiedLong = cursor.getLong(cursor.getColumnIndex("modifiedLong"));
	   // favorited is kept as an int flag, and collectionList selects the value 1.
	   int favorited = cursor.getInt(cursor.getColumnIndex("favorited"));
	   int buys = cursor.getInt(cursor.getColumnIndex("buys"));
	   
	   ItemDO itemDO = new ItemDO();
	   itemDO.setId(id);
	   itemDO.setCityId(cityId);
	   itemDO.setTitle(title);
	   itemDO.setPicUrl(picUrl);
	   itemDO.setWeight(weight);
	   itemDO.setCatId(catId);
	   itemDO.setCreateLong(createLong);
	   itemDO.setModifiedLong(modifiedLong);
	   itemDO.setFavorited(favorited);
	   itemDO.setBuys(buys);
		   
	   return itemDO ;
   }
   
   /**
    * 删除
    * @param id
    */
   public void delete(long id){
	   SQLiteDatabase db = this.dbHelper.getWritableDatabase();
	   // Deleting an absent id removes nothing and raises no error.
	   db.execSQL("delete from uxiang_item where id = ? ", new Object[]{id}); 
   }
}
