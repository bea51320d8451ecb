/*
 * Callback receiving a string key identifying which confirmation fired.
 */
package zenratra.com.girtcalculator.contract;

public interface IDialogConfirm {

	void OnYes(String key);

}
