package toolbox;

import com.android.volley.toolbox.HurlStack;

public class UrlConnectionTransport extends HurlStack implements HttpTransport {
}
