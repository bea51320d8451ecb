package zenratra.com.girtcalculator.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import zenratra.com.girtcalculator.R;
import zenratra.com.girtcalculator.contract.IDialogConfirm;

/**
 * The app's dialogs: messages, errors, the ad and the info text.
 */
public class DialogForm {

	public static void ShowMessage(Activity act, String titolo, String testo) {
		new AlertDialog.Builder(act)
				.setTitle(titolo)
				.setMessage(testo)
				.setPositiveButton(R.string.button_ok, null)
				.show();
	}

	public static void ShowError(Activity act, Exception e) {
		ShowMessage(act, act.getString(R.string.TitleError), e.getMessage());
	}

	/**
	 * Shows the ad's HTML; the close button calls back caller.OnYes(key).
	 */
	public static void ShowAdv(Activity act, String key, String html, IDialogConfirm caller) {
		Dialog dlg = CreaDialog(act, R.layout.adv_activity, key, caller);
		((WebView) dlg.findViewById(R.id.webAdv)).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		dlg.show();
	}

	/**
	 * Shows the info text; when soloLettura is false the refuse button shows too and only closes.
	 */
	public static void ShowCondizioni(Activity act, String key, boolean soloLettura, IDialogConfirm caller) {
		final Dialog dlg = CreaDialog(act, R.layout.condizioni_activity, key, caller);
		((TextView) dlg.findViewById(R.id.lblContenuto)).setText(act.getString(R.string.app_name) + "\n"
				+ act.getString(R.string.lblCopyright) + "\n" + act.getString(R.string.URL_IACOBELLI));
		View cmdRifiuta = dlg.findViewById(R.id.cmdDlgRifiuta);
		cmdRifiuta.setVisibility(soloLettura ? View.GONE : View.VISIBLE);
		cmdRifiuta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	private static Dialog CreaDialog(Activity act, int layout, final String key, final IDialogConfirm caller) {
		final Dialog dlg = new Dialog(act);
		dlg.setContentView(layout);
		dlg.findViewById(R.id.cmdDlgChiudi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				caller.OnYes(key);
			}
		});
		return dlg;
	}
}
