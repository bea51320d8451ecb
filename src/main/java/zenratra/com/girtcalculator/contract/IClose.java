/*
 * Callback through which an implementer is asked to close its dialog.
 */
package zenratra.com.girtcalculator.contract;

public interface IClose {
	 public void closeDialog();
}
