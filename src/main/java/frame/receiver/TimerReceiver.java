/*
 * Keeps an estimated server clock in preferences under "servicetime". A "frame.servicetime"
 * broadcast moves the stored value on by one second, or seeds it from the device clock when
 * nothing is stored. A "frame.getservicetime" broadcast starts a background GetSysTime request,
 * and a reply that arrives quickly enough replaces the stored value with the server time plus half
 * the round trip. Both writes run under a lock on TimerReceiver.class, and the worker raises
 * "isSetServicetime" around its write.
 */
package frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mutualaffinity.hostplugin.utils.AppLog;

import frame.base.BaseThread;
import frame.cache.PrefUtils;
import frame.http.ServerRequest;
import frame.http.model.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerReceiver extends BroadcastReceiver {
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field because the worker thread in requestServerTime writes preferences with
		// it after onReceive has returned.
		this.context = context;
		if("frame.servicetime".equals(intent.getAction()) && !PrefUtils.isFlagSet("isSetServicetime")){
			synchronized (TimerReceiver.class) {
				long time = PrefUtils.getLong(context, "servicetime", -1L);
				// -1 is the default that means no time has been stored yet.
				if(time == -1){
					time = System.currentTimeMillis();
				}else{
					time+=1000L;
				}
				if(!PrefUtils.getBoolean(context, "isSetServicetime"))
					PrefUtils.putLong(context, "servicetime", time);
			}
		}else if("frame.getservicetime".equals(intent.getAction())){
			requestServerTime();
		}
	}
	private void requestServerTime() {
		new BaseThread() {
			@Override
			public void run() {
				long sentAt = System.currentTimeMillis();
				ServerRequest request = new ServerRequest();
				JSONObject params = new JSONObject();
				try {
					params.put("method", "GetSysTime");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ServerResponse result  = request.send("http://203.0.113.10:9020/Interface.aspx", params);
				long receivedAt = System.currentTimeMillis();
				if(result.getJson() != null && result.getJson().optBoolean("result")){
					// Replies slower than 5 seconds are rejected, since the half-round-trip
					// correction could then be off by seconds.
					if(receivedAt-sentAt<5000L){
						// Set around the write, and the tick's read and write are locked out, so the
						// tick in onReceive does not overwrite this value.
						synchronized (TimerReceiver.class) {
							PrefUtils.putBoolean(context, "isSetServicetime", true);
							// The server's time is multiplied by 1000 to convert it to
							// milliseconds.
							long time = result.getJson().optLong("time") * 1000;
							AppLog.d("返回时间", "返回时间:" + time);
							// Adds half the round trip as the estimated one-way delay; e.g. sentAt
							// 1000 and receivedAt 1400 add 200 ms.
							time+=(receivedAt - sentAt) / 2;
							PrefUtils.putLong(context, "servicetime", time);
							PrefUtils.putBoolean(context, "isSetServicetime", false);
						}
						return ;
					}
				}
				// When retry(3) returns true, the thread ends without logging the failed result.
				if(retry(3)){
					return;
				}
				AppLog.d("result", "result:" + result.getJson());
			}
		}.start();
	}
}
