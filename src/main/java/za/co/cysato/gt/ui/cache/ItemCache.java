package za.co.cysato.gt.ui.cache;

import java.util.HashMap;
import java.util.Map;

import za.co.cysato.gt.ui.entity.Item;

/**
 * Process-wide cache of Item objects keyed by string, shared through one static map.
 */
public class ItemCache {

	private static ItemCache _cache = new ItemCache();
	private static Map <String, Item> _itemCache = new HashMap<String, Item>();
	
	@SuppressWarnings("unused")
	private ItemCache(){
		
	}
	
	/**
	 * Get the single instance of the cache
	 * @return
	 */
	public synchronized static ItemCache getInstance(){
		return _cache;
	}
	
	/**
	 * Add the given Item to the item cache
	 * @param key
	 * @param item
	 */
	public void addItem(String key, Item item){
		// An existing key keeps its first Item; removeItem must run before a newer Item can take
		// its place.
		if(!_itemCache.containsKey(key)){
			_itemCache.put(key, item);
		}
	}
	
	/**
	 * Retrieve the item by the key
	 * @param key
	 * @return
	 */
	public Item getItem(String key){
		return _itemCache.get(key);
	}
	
	/**
	 * Remove the item by the key
	 * @param key
	 */
	public void removeItem(String key){
		_itemCache.remove(key);
	}
	
	/**
	 * Get all items in the cache
	 * @return
	 */
	public Map<String, Item> getAllCachedItems() {
		// The live map is returned, and edits through it reach the shared cache.
		return _itemCache;
	}
}
