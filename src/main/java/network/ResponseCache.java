package network;

import com.android.volley.Cache;

import java.util.Map;

public interface ResponseCache extends Cache {
	class Record extends Cache.Entry {
		public long expiresAt;
		public long refreshAt;
		public Map<String, String> headers;
	}
}
