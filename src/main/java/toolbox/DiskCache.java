package toolbox;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

public class DiskCache extends DiskBasedCache implements network.ResponseCache {
	public DiskCache(File rootDirectory) {
		super(rootDirectory);
	}
}
