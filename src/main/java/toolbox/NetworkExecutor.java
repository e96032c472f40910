package toolbox;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;

public class NetworkExecutor extends BasicNetwork {
	public NetworkExecutor(HttpStack stack) {
		super(stack);
	}
}
