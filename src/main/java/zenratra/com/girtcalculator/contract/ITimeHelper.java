/*
 * Callback that receives an interval as a number of seconds.
 */
package zenratra.com.girtcalculator.contract;

public interface ITimeHelper {

	void onInterval(int seconds);

}
