/*
 * Runnable that logs the key, then puts the pair into DataCache's memory cache before saving it to
 * DataCache's storage.
 */
package frame.cache;

import com.mutualaffinity.hostplugin.utils.AppLog;

class CachePutTask implements Runnable {
	public String key;
	public Object value;
	public CachePutTask(String key, Object value){
		this.key = key;
		this.value = value;
	}
	@Override
	public void run() {
		AppLog.d("put", "put key:"+key);
		DataCache.memory.put(key, value);
		DataCache.storage.save(key, value);
	}
	
}
