package toolbox;

import com.android.volley.toolbox.HttpStack;

public interface HttpTransport extends HttpStack {
}
