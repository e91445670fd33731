// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack: written from this app's callers.
// FinalHttp calls these on the main thread; subclasses override what they need.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	/**
	 * @param count   总字节数 (未知时为 -1)
	 * @param current 已下载字节数
	 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/**
	 * @param errorNo HTTP 状态码, 非 HTTP 错误时为 0
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
