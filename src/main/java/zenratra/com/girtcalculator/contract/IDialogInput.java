/*
 * Callback delivering an entered string value together with an integer key.
 */
package zenratra.com.girtcalculator.contract;

public interface IDialogInput {

	void onInput(int key, String value);

}
