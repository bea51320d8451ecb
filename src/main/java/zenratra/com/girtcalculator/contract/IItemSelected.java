/*
 * Contract exposing the identifier of the selected item as a string.
 */
package zenratra.com.girtcalculator.contract;

public interface IItemSelected {
	String getIdSelected();
}
