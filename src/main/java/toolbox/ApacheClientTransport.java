package toolbox;

import com.android.volley.toolbox.HttpClientStack;

import org.apache.http.client.HttpClient;

public class ApacheClientTransport extends HttpClientStack implements HttpTransport {
	public ApacheClientTransport(HttpClient client) {
		super(client);
	}
}
