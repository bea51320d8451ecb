/*
 * Callback receiving a web request's key, error flag, exception and page text.
 */
package zenratra.com.girtcalculator.contract;

public interface IHttpRequestHelper {

	void webPageResult(int key, boolean error, Exception ex, String page);

}
