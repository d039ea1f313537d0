/*
 * Holds one merchant's order state: parallel arrays of item ids and counts tied to a city, plus
 * promotion, pricing and city details that are set from outside. initPropertyFromItemList fills
 * the arrays from itemList, add and remove edit them, and getAllNums sums the counts. info and
 * parse convert the city and arrays to and from a single string. Index i of itemIds pairs with
 * index i of nums, and add, remove and initPropertyFromItemList resize both arrays together to
 * keep that pairing. itemIdsStr and numsStr give the two arrays as separate comma-joined strings.
 */
package com.beldevo.client.uxiang.biz;

import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.StringUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/** 点菜保存单个商家的数据 */
public class ShopBean implements Serializable {

	private static final long serialVersionUID = 230994798698620956L;

	/** 城市id */
	private long cityId;

	/** 对应商品id的数组 */
	private long[] itemIds;

	/** 对应商品数量的数组 */
	private int[] nums;

	/** 商家的订单总价 */
	private TotalShopBean totalShopBean;

	/** 该商家已点菜列表 */
	private List<ItemDO> itemList;

	/** 免费的商品列表 */
	private List<ItemDO> freeItems;

	/** 本区下所有的赠送商品活动 */
	private List<PromotionDO> fullPresentItemPromotions;

	/** 系列赠品活动 */
	private List<PromotionDO> seriersFullPresentPromotions;

	/** 整个商城内的满返活动 */
	private List<PromotionDO> allFullRedemptionPromotionList;

	/** 满减活动 */
	private List<PromotionDO> wholeFullReductionPromotion;

	/** 赠送的商品活动 */
	private PromotionDO promotionDO;

	/** 提交订单时创建的合单活动 */
	private PromotionItemDO promotionItemDO;

	/** 用户是否获取免费商品的标识 */
	private boolean userGetFreeItemFlag;

	/** 城市信息 */
	private AreaDO cityInfos;

	/** 不符合活动的商品列表 */
	List<NotConformPromotionDO> notConformPromotionDOList;

	
	/**
	 * 通过List<ItemDO>填充 商品ID数组 和 商品数目数组
	 */
	public void initPropertyFromItemList() {
		// A null or empty itemList leaves any existing arrays as they are instead of clearing
		// them.
		if (CollectionUtil.isEmpty(itemList)) {
			return;
		}
		int size = itemList.size();
		itemIds = new long[size];
		nums = new int[size];
		// Fresh arrays replace the old ones, so entries made earlier through add are discarded,
		// and the order follows itemList.
		for (int i = 0; i < size; i++) {
			ItemDO item = itemList.get(i);
			itemIds[i] = item.getId();
			nums[i] = item.getChoiceNum();
		}
	}

	/**
	 * 指定商家订单所有菜总的份数
	 */
	public int getAllNums() {
		int result = 0;
		// Null or empty counts give 0; otherwise the counts are added up, e.g. nums [2,1,3] gives
		// 6.
		if (nums == null || nums.length == 0) {
			return result;
		}
		for (int num : nums) {
			result = result + num;
		}
		return result;
	}

	/**
	 * 将当前的订单转成String
	 */
	public String info() {
		// Incomplete state yields an empty string, including a city id of 0 or arrays of different
		// lengths.
		if (cityId == 0 || CollectionUtil.isEmpty(itemIds)
				|| CollectionUtil.isEmpty(nums) || itemIds.length != nums.length) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// 城市id
		sb.append(cityId);
		// The format is the city id, the triple separator, then id:count pairs joined by the
		// single separator; e.g. city 10, ids [5,7], nums [2,1] gives 10☼☼☼5:2☼7:1. parse splits
		// on the same markers, so changing them here needs the same change there.
		sb.append("☼☼☼");
		for (int i = 0; i < itemIds.length; i++) {
			if (i > 0) {
				sb.append("☼");
			}
			// 商品id
			sb.append(itemIds[i]);
			sb.append(":");
			// 商品数量
			sb.append(nums[i]);
		}
		return sb.toString();
	}

	/**
	 * 把商品id转化成逗号分隔的字符串
	 * @return
	 */
	public String itemIdsStr() {
		// Ids come out in array order, joined with commas, e.g. [9,5,7] gives 9,5,7.
		if (itemIds == null || itemIds.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < itemIds.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			// 商品id
			sb.append(itemIds[i]);
		}
		return sb.toString();
	}

	/**
	 * 把数量转化成字符串
	 * @return
	 */
	public String numsStr() {
		// Same shape as itemIdsStr, so the two strings line up position by position.
		if (nums == null || nums.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nums.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			// 商品数量
			sb.append(nums[i]);
		}
		return sb.toString();
	}

	/**
	 * 添加订单
	 * @param itemId
	 * @param num
	 */
	public void add(long itemId, int num) {
		//没有点过菜的情况，初始化
		if (itemIds == null || itemIds.length == 0) {
			// The first item starts both arrays with one slot each.
			itemIds = new long[1];
			nums = new int[1];
			itemIds[0] = itemId;
			nums[0] = num;
			return;
		}
		int i = 0;
		//同样的菜增加数量
		for (; i < itemIds.length; i++) {
			// An id that is already present only has its count raised by num and gets no new slot,
			// so ids stay unique while only add is used.
			if (itemId == itemIds[i]) {
				nums[i] += num;
				return;
			}
		}
		//新的菜：数组扩展，新菜放在最前面
		long[] itemIdsNew = new long[itemIds.length + 1];
		int[] numsNew = new int[nums.length + 1];
		// An unseen id goes to index 0 and the old entries shift one place right, e.g. ids [5,7]
		// after add(9,1) become [9,5,7] with counts [1,old,old].
		itemIdsNew[0] = itemId;
		numsNew[0] = num;
		for (i = 0; i < itemIds.length; i++) {
			itemIdsNew[i + 1] = itemIds[i];
			numsNew[i + 1] = nums[i];
		}
		itemIds = itemIdsNew;
		nums = numsNew;
	}

	
	/**
	 * 清除该商品的订单
	 */
	public void remove(long itemId) {
		// With more than one entry, the id is dropped by copying into arrays one slot shorter.
		// With exactly one entry, the arrays are cleared only when that entry matches.
		if (itemIds.length > 1) {
			//商品不在订单中时不做处理
			boolean found = false;
			// The presence check comes first because the shorter arrays below have no room for
			// every old entry when nothing is removed.
			for (long id : itemIds) {
				if (id == itemId) {
					found = true;
					break;
				}
			}
			if (!found) {
				return;
			}
			long[] itemIdsNew = new long[itemIds.length - 1];
			int[] numsNew = new int[nums.length - 1];
			int removedIndex = -1;
			for (int i = 0; i < itemIds.length; i++) {
				if (itemIds[i] == itemId) {
					//记录商品的位置
					removedIndex = i;
				} else {
					// Entries after the removed slot shift left by one, e.g. removing 7 from
					// [5,7,9] copies 5 to index 0 and 9 from index 2 to index 1.
					itemIdsNew[removedIndex >= 0 ? i - 1 : i] = itemIds[i];
					numsNew[removedIndex >= 0 ? i - 1 : i] = nums[i];
				}
			}
			itemIds = itemIdsNew;
			nums = numsNew;
		} else if (itemIds[0] == itemId) {
			// Both arrays go back to null, which add treats as an empty order.
			itemIds = null;
			nums = null;
		}
	}

	/**
	 * 转换格式 将String转成ShopBean对象
	 */
	public static ShopBean parse(String info) {
		// Any failed rule check returns null rather than a partly filled bean, and so does any
		// exception caught below.
		ShopBean shopLocalBean = new ShopBean();
		try {
			if (StringUtil.isBlank(info)) {
				return null;
			}
			String[] strs = info.split("☼☼☼");
			// The split must give exactly two parts, the city and the item list; a missing item
			// list or an extra separator returns null.
			if (strs == null || strs.length != 2) {
				return null;
			}
			long cityId = Long.valueOf(strs[0]);
			//城市id不能小于1
			if (cityId < 1) {
				return null;
			}
			// Each pair is split on the single separator and then on the colon. Ids and counts
			// must both be at least 1, so a string holding a zero count is rejected.
			String[] datas = strs[1].split("☼");
			long[] itemIds = new long[datas.length];
			int[] nums = new int[datas.length];
			for (int i = 0; i < datas.length; i++) {
				String[] data = datas[i].split(":");
				if (data.length != 2) {
					return null;
				}
				long itemId = Long.valueOf(data[0]);
				int num = Integer.parseInt(data[1]);
				if (itemId < 1 || num < 1) {
					return null;
				}
				itemIds[i] = itemId;
				nums[i] = num;
			}
			// Only the city, ids and counts are restored; the total, promotion and list fields
			// stay at their defaults.
			shopLocalBean.setCityId(cityId);
			shopLocalBean.setItemIds(itemIds);
			shopLocalBean.setNums(nums);
		} catch (Exception e) {
			// Number format errors from Long.valueOf or Integer.parseInt end up here and make the
			// result null.
			shopLocalBean = null;
		}
		return shopLocalBean;
	}

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public long[] getItemIds() {
		return itemIds;
	}

	public void setItemIds(long[] itemIds) {
		this.itemIds = itemIds;
	}

	public PromotionItemDO getPromotionItemDO() {
		return promotionItemDO;
	}

	public void setPromotionItemDO(PromotionItemDO promotionItemDO) {
		this.promotionItemDO = promotionItemDO;
	}

	public int[] getNums() {
		return nums;
	}

	public void setNums(int[] nums) {
		this.nums = nums;
	}

	public TotalShopBean getTotalShopBean() {
		return totalShopBean;
	}

	public void setTotalShopBean(TotalShopBean totalShopBean) {
		this.totalShopBean = totalShopBean;
	}

	public List<ItemDO> getItemList() {
		return itemList;
	}

	public void setItemList(List<ItemDO> itemList) {
		this.itemList = itemList;
	}

	public List<ItemDO> getFreeItems() {
		return freeItems;
	}

	public void setFreeItems(List<ItemDO> freeItems) {
		this.freeItems = freeItems;
	}

	public boolean isUserGetFreeItemFlag() {
		return userGetFreeItemFlag;
	}

	public void setUserGetFreeItemFlag(boolean userGetFreeItemFlag) {
		this.userGetFreeItemFlag = userGetFreeItemFlag;
	}

	public PromotionDO getPromotionDO() {
		return promotionDO;
	}

	public void setPromotionDO(PromotionDO promotionDO) {
		this.promotionDO = promotionDO;
	}

	public AreaDO getCityInfos() {
		return cityInfos;
	}

	public void setCityInfos(AreaDO cityInfos) {
		this.cityInfos = cityInfos;
	}

	public void setNotConformPromotionDOList(List<NotConformPromotionDO> notConformPromotionDOList) {
		this.notConformPromotionDOList = notConformPromotionDOList;
	}

	public List<NotConformPromotionDO> getNotConformPromotionDOList() {
		return notConformPromotionDOList;
	}

	public List<PromotionDO> getFullPresentItemPromotions() {
		return fullPresentItemPromotions;
	}

	public void setFullPresentItemPromotions(List<PromotionDO> fullPresentItemPromotions) {
		this.fullPresentItemPromotions = fullPresentItemPromotions;
	}

	public List<PromotionDO> getSeriersFullPresentPromotions() {
		return seriersFullPresentPromotions;
	}

	public void setSeriersFullPresentPromotions(List<PromotionDO> seriersFullPresentPromotions) {
		this.seriersFullPresentPromotions = seriersFullPresentPromotions;
	}
	
	public List<PromotionDO> getAllFullRedemptionPromotionList() {
		return allFullRedemptionPromotionList;
	}

	public void setAllFullRedemptionPromotionList(List<PromotionDO> allFullRedemptionPromotionList) {
		this.allFullRedemptionPromotionList = allFullRedemptionPromotionList;
	}
	
	public List<PromotionDO> getWholeFullReductionPromotion() {
		return wholeFullReductionPromotion;
	}

	public void setWholeFullReductionPromotion(List<PromotionDO> wholeFullReductionPromotion) {
		this.wholeFullReductionPromotion = wholeFullReductionPromotion;
	}
	

	/**
	 * Arrays go through Arrays.toString so that their contents appear rather than identity hashes.
	 */
	@Override
	public String toString() {
		return "ShopBean [cityId=" + cityId + ", itemIds="
				+ Arrays.toString(itemIds) + ", nums=" + Arrays.toString(nums)
				+ ", totalShopBean=" + totalShopBean + ", itemList="
				+ itemList + ", freeItems=" + freeItems
				+ ", fullPresentItemPromotions=" + fullPresentItemPromotions
				+ ", seriersFullPresentPromotions="
				+ seriersFullPresentPromotions
				+ ", allFullRedemptionPromotionList="
				+ allFullRedemptionPromotionList
				+ ", wholeFullReductionPromotion="
				+ wholeFullReductionPromotion + ", promotionDO=" + promotionDO
				+ ", promotionItemDO=" + promotionItemDO
				+ ", userGetFreeItemFlag=" + userGetFreeItemFlag
				+ ", cityInfos=" + cityInfos + ", notConformPromotionDOList="
				+ notConformPromotionDOList + "]";
	}
}
