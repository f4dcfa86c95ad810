/*
 * Holds only an empty static release method, so calling it has no effect.
 */
package so.shanku.goodfood.util.getdata;

/**
 * Called by GetData after a failed request. GetData makes a new HttpClient for each request and
 * aborts the request itself, so no shared connection is held here and there is nothing more to
 * free.
 */
public class HttpConnection {

	public static void release() {
	}
}
