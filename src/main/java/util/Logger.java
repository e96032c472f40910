package util;

public class Logger extends g.V {
	public static void log(String msg) {
		p(msg);
	}
}
