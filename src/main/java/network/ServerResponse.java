package network;

import com.android.volley.NetworkResponse;

import java.util.Map;

public class ServerResponse extends NetworkResponse {
	public ServerResponse(byte[] data, Map<String, String> headers) {
		super(data, headers);
	}
}
