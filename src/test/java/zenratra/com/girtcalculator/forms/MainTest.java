package zenratra.com.girtcalculator.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import zenratra.com.girtcalculator.R;
import zenratra.com.girtcalculator.adapter.ComboItemAdapter;

/**
 * Each use of Main from its start, against the stand-in in stubs/ with data written for days around today.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	@After
	public void Ferma() {
		new Avvio().Ferma();
	}

	/** The day today+giorni in the format given. */
	private static String Giorno(int giorni, String formato) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, giorni);
		return new SimpleDateFormat(formato, Locale.ITALY).format(cal.getTime());
	}

	/** A CSV of daily counts, one "giorni,regione,positivi" per row, giorni from today or a date as it is. */
	private Path Dati(String... righe) throws IOException {
		StringBuilder csv = new StringBuilder("data,denominazione_regione,nuovi_positivi\n");
		for (String riga : righe) {
			String[] c = riga.split(",");
			csv.append(c[0].matches("-?\\d+") ? Giorno(Integer.parseInt(c[0]), "yyyy-MM-dd") : c[0]).append(',').append(c[1]).append(',').append(c[2]).append('\n');
		}
		return Files.writeString(cartella.newFile().toPath(), csv);
	}

	@Test
	public void Avvio_CaricaCombo_eIdInstallazione() throws IOException {
		Main main = Avvio.AvviaMain(Dati(), null);
		Spinner cboData = main.findViewById(R.id.CboData);
		assertEquals(20, cboData.getCount());
		assertEquals(Giorno(0, "dd/MM/yyyy"), cboData.getItemAtPosition(0));
		assertEquals(Giorno(19, "dd/MM/yyyy"), cboData.getItemAtPosition(19));
		assertEquals(Giorno(19, "yyyy-MM-dd"), ((ComboItemAdapter) cboData.getAdapter()).getItemValue(19));
		Spinner cboRegione = main.findViewById(R.id.cboRegione);
		assertEquals(22, cboRegione.getCount());
		assertEquals("Tutte", cboRegione.getItemAtPosition(0));
		assertEquals("Veneto", cboRegione.getItemAtPosition(21));

		String id = Files.readString(new File(main.getFilesDir(), "appinit.txt").toPath());
		assertTrue(id, id.matches(Giorno(0, "yyyyMMdd") + "-\\d+"));
		assertTrue(Avvio.server.ultimaQuery.endsWith("&id=" + id));
		Avvio.server.ultimaQuery = null;
		Avvio.AvviaMain();
		assertTrue(Avvio.server.ultimaQuery.endsWith("&id=" + id));
	}

	@Test
	public void Avvio_MostraAdv_ePositivi7e14gg() throws IOException {
		String html = "<b>Pubblicità</b>";
		Main main = Avvio.AvviaMain(Dati("-8,Lazio,1000", "-7,Lazio,12", "-7,Veneto,30", "-14,Lazio,5"),
				Files.writeString(cartella.newFile().toPath(), html));
		assertEquals("42", ((TextView) main.findViewById(R.id.txtPos7gg)).getText().toString());
		assertEquals("5", ((TextView) main.findViewById(R.id.txtPos14gg)).getText().toString());
		Dialog adv = ShadowDialog.getLatestDialog();
		assertEquals(html, shadowOf((WebView) adv.findViewById(R.id.webAdv)).getLastLoadDataWithBaseURL().data);
		adv.findViewById(R.id.cmdDlgChiudi).performClick();
		assertFalse(adv.isShowing());
	}

	@Test
	public void Avvio_SenzaAdv_ErroreServizioMostraTrattino() throws IOException {
		Main main = Avvio.AvviaMain(Dati("-7,Lazio,12", "ieri,Lazio,3"), null);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("-", ((TextView) main.findViewById(R.id.txtPos7gg)).getText().toString());
		assertEquals("-", ((TextView) main.findViewById(R.id.txtPos14gg)).getText().toString());
	}

	/** Elabora for the day today+giorni and the region: the dialog's title and text. */
	private static String Elabora(Main main, int giorni, String regione) {
		Avvio.Scegli(main.findViewById(R.id.CboData), Giorno(giorni, "dd/MM/yyyy"));
		Avvio.Scegli(main.findViewById(R.id.cboRegione), regione);
		main.findViewById(R.id.cmdElabora).performClick();
		Avvio.Attendi();
		for (int id : new int[] { R.id.CboData, R.id.cboRegione, R.id.cmdElabora })
			assertTrue(main.findViewById(id).isEnabled());
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dlg).getTitle() + ": " + shadowOf(dlg).getMessage();
	}

	/** The first day from today with that weekday. */
	private static int Scostamento(int giornoSettimana) {
		int giorni = 0;
		while (!Giorno(giorni, "u").equals(String.valueOf(giornoSettimana)))
			giorni++;
		return giorni;
	}

	@Test
	public void Elabora_PrevisioneRegione_alVenerdi() throws IOException {
		int ven = Scostamento(5);
		int dom = Scostamento(7);
		List<String> righe = new ArrayList<>();
		for (int g = ven - 29; g <= ven - 16; g++)
			righe.add(g + ",Valle d'Aosta," + (g <= ven - 23 ? 100 : 110));
		for (int g = -40; g <= 30; g++)
			righe.add(g + ",Lazio,5");
		Main main = Avvio.AvviaMain(Dati(righe.toArray(new String[0])), null);
		assertEquals("Calcolo RT: Regione: Valle d'Aosta\nPrevisione al " + Giorno(ven, "dd/MM/yyyy")
				+ "\n\nNuovi positivi\nperiodo di rif.: 770\nperiodo prec.: 700\n\nRT 1.04 - 1.1",
				Elabora(main, ven, "Valle d'Aosta"));
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		assertTrue(Elabora(main, ven, "Tutte").contains("periodo di rif.: 805\nperiodo prec.: 735"));
		assertTrue(Elabora(main, dom, "Lazio").contains("Previsione al " + Giorno(dom + 5, "dd/MM/yyyy")));
	}

	@Test
	public void Elabora_DatoZero_RispostaErrore_RichiestaFallita() throws IOException {
		Path dati = Dati("-7,Lazio,12");
		Main main = Avvio.AvviaMain(dati, null);
		assertTrue(Elabora(main, 0, "Molise").startsWith("Calcolo RT: Non sono disponibili tutti i dati"));
		Files.writeString(dati, "data,denominazione_regione,nuovi_positivi\nieri,Lazio,3\n");
		assertEquals("Calcolo RT: Si è verificato un errore!", Elabora(main, 0, "Tutte"));
		Avvio.server.stop();
		assertEquals("Errore: Connection refused", Elabora(main, 0, "Tutte"));
	}

	@Test
	public void Info_ApreCondizioni_eChiude() throws IOException {
		Main main = Avvio.AvviaMain(Dati(), null);
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals("Info", menu.findItem(R.id.MnInfo).getTitle().toString());
		main.onOptionsItemSelected(menu.findItem(R.id.MnInfo));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.app_name) + "\n" + main.getString(R.string.lblCopyright) + "\n"
				+ main.getString(R.string.URL_IACOBELLI), ((TextView) dlg.findViewById(R.id.lblContenuto)).getText().toString());
		assertEquals(View.GONE, dlg.findViewById(R.id.cmdDlgRifiuta).getVisibility());
		dlg.findViewById(R.id.cmdDlgChiudi).performClick();
		assertFalse(dlg.isShowing());
	}
}
