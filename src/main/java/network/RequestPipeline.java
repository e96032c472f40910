package network;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;

public class RequestPipeline extends RequestQueue {
	public RequestPipeline(Cache cache, Network network) {
		super(cache, network);
	}
}
