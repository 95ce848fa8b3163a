package za.co.cysato.gt.ui.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of string metadata backed by one static HashMap; nothing here synchronizes
 * map access, so callers on several threads must coordinate themselves.
 */
public class GlobalMetaDataCache{

	private static GlobalMetaDataCache _cache = new GlobalMetaDataCache();
	private static Map <String, String> _metaDataCache = new HashMap<String, String>();
	
	@SuppressWarnings("unused")
	private GlobalMetaDataCache(){
		
	}
	
	/**
	 * Get the single instance of the cache
	 * @return
	 */
	public synchronized static GlobalMetaDataCache getInstance(){
		return _cache;
	}
	
	/**
	 * Add the given item to the item cache
	 * @param key
	 * @param item
	 */
	public void addData(String key, String item){
		// First write wins: adding an existing key leaves the old value, so callers must remove
		// the key before storing a replacement.
		if(!_metaDataCache.containsKey(key)){
			_metaDataCache.put(key, item);
		}
	}
	
	/**
	 * Retrieve the item by the key
	 * @param key
	 * @return
	 */
	public String getData(String key){
		return _metaDataCache.get(key);
	}
	
	/**
	 * Remove the item by the key
	 * @param key
	 */
	public void removeData(String key){
		_metaDataCache.remove(key);
	}
	
	/**
	 * Get all items in the cache
	 * @return
	 */
	public Map<String, String> getAllCachedItems() {
		// Returns the live backing map, so changes made through it change the cache for every
		// caller.
		return _metaDataCache;
	}
	
	/**
	 * Clear the cache of entries
	 */
	public void clear(){
		_metaDataCache.clear();
	}
}
