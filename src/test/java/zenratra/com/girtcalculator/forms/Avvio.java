package zenratra.com.girtcalculator.forms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.ServerSimulato;
import zenratra.com.girtcalculator.R;

/**
 * The app's start here: Main under Robolectric, its servers played by stubs/ServerSimulato.
 * mvn test -Dtest=Avvio -Ddati=FILE.csv [-Dadv=FILE.html] [-Dgiorno=dd/MM/yyyy] [-Dregione=NOME] [-Delabora] [-Dinfo]
 * prints what the screen and the dialog on top hold, after the start and after each action asked.
 */
@RunWith(RobolectricTestRunner.class)
public class Avvio {
	static ServerSimulato server;

	/**
	 * Starts the stand-in on the given files (adv may be null), points the JVM at it and starts
	 * Main, answering every request that it makes.
	 */
	static Main AvviaMain(Path dati, Path adv) throws IOException {
		server = new ServerSimulato(dati, adv);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPorta()));
		return AvviaMain();
	}

	static Main AvviaMain() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Attendi();
		return main;
	}

	/** Runs what is queued on the main thread, with every request in its chain. */
	static void Attendi() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void Ferma() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void Avvia() throws IOException {
		String adv = System.getProperty("adv");
		Main main = AvviaMain(Paths.get(System.getProperty("dati")), adv == null ? null : Paths.get(adv));
		Mostra("Avvio", main);
		Scegli(main.findViewById(R.id.CboData), System.getProperty("giorno"));
		Scegli(main.findViewById(R.id.cboRegione), System.getProperty("regione"));
		if (System.getProperty("elabora") != null) {
			main.findViewById(R.id.cmdElabora).performClick();
			Attendi();
			Mostra("Elabora", main);
		}
		if (System.getProperty("info") != null) {
			shadowOf(main).clickMenuItem(R.id.MnInfo);
			Mostra("Info", main);
		}
	}

	static void Scegli(Spinner cbo, String voce) {
		for (int x = 0; voce != null && x < cbo.getCount(); x++)
			if (cbo.getItemAtPosition(x).equals(voce))
				cbo.setSelection(x);
	}

	private static void Mostra(String titolo, Main main) {
		System.out.println("== " + titolo + ": schermata");
		Mostra(main.getWindow().getDecorView());
		Dialog dlg = ShadowDialog.getLatestDialog();
		if (dlg != null && dlg.isShowing()) {
			System.out.println("== " + titolo + ": finestra in primo piano");
			Mostra(dlg.getWindow().getDecorView());
		}
	}

	private static void Mostra(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof WebView)
			System.out.println("[web] " + shadowOf((WebView) v).getLastLoadDataWithBaseURL().data);
		else if (v instanceof Spinner)
			System.out.println("[" + ((Spinner) v).getCount() + " voci] " + ((Spinner) v).getSelectedItem());
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		else if (v instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) v).getChildCount(); x++)
				Mostra(((ViewGroup) v).getChildAt(x));
	}
}
