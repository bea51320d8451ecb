/*
 * Activity that estimates an RT value from daily new-positive counts fetched over HTTP. onCreate
 * reads or creates the identifier stored in appinit.txt and fills the date and region spinners.
 * onStart requests the advert, whose reply triggers the 7-day lookup, whose reply in turn triggers
 * the 14-day one. Pressing the button moves the chosen date to weekday 5 and starts a chain of 14
 * single-day requests, each launched from webPageResult when the previous answer arrives. Integer
 * keys tag each request so webPageResult can route the reply, and the controls stay disabled
 * behind a progress dialog until ScriviResult restores them.
 */
package zenratra.com.girtcalculator.forms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import zenratra.com.girtcalculator.R;
import zenratra.com.girtcalculator.adapter.ComboItemAdapter;
import zenratra.com.girtcalculator.contract.IDialogConfirm;
import zenratra.com.girtcalculator.contract.IHttpRequestHelper;
import zenratra.com.girtcalculator.util.DateUtil;
import zenratra.com.girtcalculator.util.DialogForm;
import zenratra.com.girtcalculator.util.FileHelper;
import zenratra.com.girtcalculator.util.FileSystemHelper;
import zenratra.com.girtcalculator.util.HttpRequestHelper;

import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Main extends Activity implements IDialogConfirm, IHttpRequestHelper {
	/**
	 * Sent as the id parameter of every request; onCreate loads or creates it before onStart
	 * builds the first URL.
	 */
	String InstallaID = "";

	private static final String CONDIZIONI = "Condizioni";
	private static final String KEY_INFO = "info";
	private static final String ADV = "Adv";
	private static final String QRY_ID = "id";

	/**
	 * Request keys passed to HttpRequestHelper and matched in webPageResult to route each reply.
	 */
	private static final int KEY_SERVICE = 0;
	private static final int KEY_ADV = 1;
	private static final int KEY_SERVICE_7G = 2;
	private static final int KEY_SERVICE_14G = 3;

	private static final String URL_SERVICE = "http://www.rtcalc.example/RTCalculator/DatiCovidRest.aspx";
	private static final String URL_SERVICE_ADV = "http://www.rtcalc.example/GetADV.asp";

	private static final String APPINIT_TXT = "appinit.txt";

	/**
	 * Daily counts for the current calculation in request order: indices 0-6 form the earlier week
	 * and 7-13 the later one.
	 */
	ArrayList<Integer> arNuoviPositivi = new ArrayList<Integer>();
	/**
	 * DataInizioAnalisi starts 29 days before DataPubblicazione and advances one day after each
	 * answered request.
	 */
	DateUtil DataInizioAnalisi = null;
	DateUtil DataPubblicazione = null;

	private Spinner cboData = null;
	private Spinner cboRegione = null;
	private Button cmdElabora = null;

	/**
	 * Twenty entries, one per day, filled in onCreate; labels are Italian-format dates and values
	 * are yyyy-MM-dd.
	 */
	private String[] arDateLbl = new String[20];
	private String[] arDateValue = new String[20];
	private ComboItemAdapter adpDate = null;
	private ComboItemAdapter adpRegione = null;

	private ProgressDialog prgDialog = null;
	private TextView txtPos7gg = null;
	private TextView txtPos14gg = null;
	/**
	 * Used as both label and value in the region adapter; "Tutte" means no region filter is added
	 * to the query.
	 */
	private String[] arRegione = { "Tutte",
			"Abruzzo",
			"Basilicata",
			"Calabria", 
			"Campania", 
			"Emilia-Romagna", 
			"Friuli Venezia Giulia",
			"Lazio",
			"Liguria",
			"Lombardia",
			"Marche",
			"Molise",
			"P.A. Bolzano",
			"P.A. Trento",
			"Piemonte",
			"Puglia",
			"Sardegna",
			"Sicilia",
			"Toscana",
			"Umbria",
			"Valle d'Aosta",
			"Veneto"};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// Must run before onStart, because every request URL ends with InstallaID.
		CreaLeggiInstallID();

		// combo date 
		cboData = findViewById(R.id.CboData);

		// Each pass records the current date and then advances one day, so the entries cover 20
		// consecutive days.
		DateUtil d = new DateUtil();
		for (int x=0; x<20; x++){
			arDateLbl[x] = d.GetDateStringITA();
			arDateValue[x] = d.toString("yyyy-MM-dd");
			d.AddDays(1);
		}

		adpDate = new ComboItemAdapter(this, arDateLbl, arDateValue);
		cboData.setAdapter(adpDate);
		

		// combo regioni
		adpRegione = new ComboItemAdapter(this, arRegione, arRegione);
		cboRegione = findViewById(R.id.cboRegione);
		cboRegione.setAdapter(adpRegione);
		
		// tasto elabora 
		cmdElabora = findViewById(R.id.cmdElabora);
		
		txtPos7gg = findViewById(R.id.txtPos7gg);
		txtPos14gg = findViewById(R.id.txtPos14gg);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts the advert request; its reply chains into the 7-day and 14-day lookups.
		CaricaAdv();
	}
	
	public void cmdElabora_OnClick(View obj){
		DateUtil datSel = null;
		try {
			// getSelectedItem returns the adapter's label, so DateUtil parses the Italian-format
			// text rather than the ISO value; a parse failure shows an error and aborts.
			datSel = new DateUtil(cboData.getSelectedItem().toString());
		} catch (Exception e) {
			e.printStackTrace();
			DialogForm.ShowError(this, e);
			return;
		}

		int n = datSel.getDayWeek();
		// Moves the date to weekday 5; e.g. n=3 adds 2 days. After day 5 it goes to the next week's day 5.
		int diff = n-5;

		// Example n=7: diff=2, so 5 days are added, landing on day 5 of the following week; n=5
		// leaves the date unchanged.
		if (diff < 0)
			datSel.AddDays(Math.abs(diff));
		else if (diff > 0)
			datSel.AddDays(7 - diff);

		try {
			DataPubblicazione = new DateUtil(datSel);
			DataInizioAnalisi = new DateUtil(datSel);
			// The analysis window starts 29 days before publication; after 14 requests it ends 16
			// days before.
			DataInizioAnalisi.AddDays(-29);
		} catch (Exception e) {
			e.printStackTrace();
			DialogForm.ShowError(this, e);
			return;
		}

		// Clearing first matters because webPageResult stops only once 14 counts have accumulated.
		arNuoviPositivi.clear();
		CaricaNuoviPositivi();
	}

	
	private void CaricaNuoviPositivi() {
		String regione = "";

		// dprec is the day before DataInizioAnalisi, so each request asks for the pair of
		// consecutive dates ending at the analysis day.
		DateUtil dprec = new DateUtil();
		try {
			dprec = new DateUtil(DataInizioAnalisi);
		} catch (Exception e) {
			e.printStackTrace();
		}

		dprec.AddDays(-1);
		
		// Produces ?dps=<previous day>&dfs=<analysis day>, with both dates in yyyy-MM-dd form.
		String  data = "?" +
			   "dps=" + DatetimeToStringISO(dprec)+ "&" +		
			   "dfs=" + DatetimeToStringISO(DataInizioAnalisi);
		
		// Single quotes are doubled before URL encoding, so "Valle d'Aosta" becomes
		// "Valle+d%27%27Aosta".
		if (cboRegione.getSelectedItem().toString() != "Tutte") 
			regione = "&regione=" + URLEncoder.encode(cboRegione.getSelectedItem().toString().replace("'", "''"));
			
		// The controls stay disabled and the progress dialog visible until ScriviResult runs on
		// completion or error.
		this.cboData.setEnabled(false);
		this.cboRegione.setEnabled(false);
		this.cmdElabora.setEnabled(false);
		ProgressBar(0);
		
		CaricaAjax(data, regione);
	}
	
	
	private void CaricaAjax(String data, String regione) {
		// The final URL has the shape service?dps=..&dfs=..[&regione=..]&id=InstallaID.
		new HttpRequestHelper(this, KEY_SERVICE).execute(URL_SERVICE + data + regione + "&id=" + InstallaID);
	}
	
	
	private void CaricaPositivi7gg() {
		DateUtil dini = new DateUtil();
		DateUtil dfin = new DateUtil();

		// Unlike the main chain, this fixed window comes from a fresh DateUtil moved back 8 and 7
		// days and carries no region filter.
		dini.AddDays(-8);
		dfin.AddDays(-7);

		String  data = "?" +
					   "dps=" + DatetimeToStringISO(dini)+ "&" +		
					   "dfs=" + DatetimeToStringISO(dfin);
		
		new HttpRequestHelper(this, KEY_SERVICE_7G).execute(URL_SERVICE + data+ "&id=" + InstallaID);
	}

	
	private void CaricaPositivi14gg() {
		DateUtil dini = new DateUtil();
		DateUtil dfin = new DateUtil();

		// Same query shape as the 7-day lookup, one week earlier: back 15 and 14 days.
		dini.AddDays(-15);
		dfin.AddDays(-14);

		String data = "?" +
					  "dps=" + DatetimeToStringISO(dini)+ "&" +		
					  "dfs=" + DatetimeToStringISO(dfin);
		
		new HttpRequestHelper(this, KEY_SERVICE_14G).execute(URL_SERVICE + data+ "&id=" + InstallaID);
	}

	
	private void CaricaAdv() {
		new HttpRequestHelper(this, KEY_ADV).execute(URL_SERVICE_ADV + "?id=" + InstallaID);
	}

	
	/**
	 * Creates the dialog lazily, because ScriviResult dismisses and nulls it after each run; pc is
	 * a percentage of the maximum of 100.
	 */
	private void ProgressBar(int pc){

		if (prgDialog == null){
			prgDialog = new ProgressDialog(this);
			prgDialog.setMax(100);
			prgDialog.setTitle("Caricamento");
			prgDialog.setMessage("caricamento in corso...");
			prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		prgDialog.setProgress(pc);
		if (!prgDialog.isShowing())
			prgDialog.show();		
	}

	private String DatetimeToString(DateUtil d) {
		return d.GetDateStringITA(); 
	}

	private String DatetimeToStringISO(DateUtil d) {
		return d.toString("yyyy-MM-dd"); 
	}
	
	/**
	 * Reads the ID from appinit.txt in the app files directory, and generates and saves a new one
	 * only when the file is missing. Any other failure shows an error and returns false.
	 */
	private boolean CreaLeggiInstallID(){
		int min = 1;
		int max = 100000000;
		
		String FILEINI = FileSystemHelper.addDirSep(getFilesDir().getAbsolutePath()) + APPINIT_TXT;
		try {
			InstallaID = FileHelper.leggiBodyFile(FILEINI);
		} catch (FileNotFoundException e) {
			// Math.random lies in [0,1), so rnd ranges from 1 to 100000000 inclusive.
			int rnd = (int) Math.floor(Math.random() * max + min);
    		try {
    			DateUtil d = new DateUtil();
    			// The ID is the integer from GetDateISO, a dash, and then rnd.
    			InstallaID = Integer.toString(d.GetDateISO()) + "-" + Integer.toString(rnd);
    			FileHelper.salvaBodyFile(this, FILEINI, InstallaID);
			} catch (Exception e1) {
				DialogForm.ShowError(this, e1);
				e1.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			DialogForm.ShowError(this, e);
			e.printStackTrace();
			return false;
		}
		
		
		return true;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}


	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the MnInfo item opens a dialog; every item is reported as handled.
		if (item.getItemId() == R.id.MnInfo) {
			DialogForm.ShowCondizioni(this, KEY_INFO, true, this);
		}
		return true;
	}
	
	/**
	 * Confirmations from the dialogs shown here are ignored.
	 */
	@Override
	public void OnYes(String key) {
	}

	private void ScriviResult(String testo) {
		ScriviResult(testo, null);
	}
	
	/**
	 * Re-enables the three controls and tears down the progress dialog, then shows testo in a
	 * message titled with the app name if it is non-null; null only restores the UI. The dialog
	 * must exist, which ProgressBar(0) in CaricaNuoviPositivi ensures during a run.
	 */
	private void ScriviResult(String testo, String colore) {
		this.cboData.setEnabled(true);
		this.cboRegione.setEnabled(true);
		this.cmdElabora.setEnabled(true);
		prgDialog.dismiss();
		prgDialog = null;
		if (testo != null && colore == null) {
			DialogForm.ShowMessage(this, getResources().getString(R.string.app_name), testo);
		} else if (testo != null && colore!= null) {
			DialogForm.ShowMessage(this, getResources().getString(R.string.app_name), testo);
		}
	}
	
	@Override
	public void webPageResult(int pkeyreq, boolean error, Exception ex, String respreq) {
		final String QRY_START_VALUE = "features";
		final String QRY_ATTR_VALUE = "value";
		
		if (error) {
			if (pkeyreq == KEY_SERVICE) {
				ScriviResult(null);
				DialogForm.ShowError(this, ex);
			}
		} else {
			switch (pkeyreq) {
				case KEY_ADV:
							// Started before the advert is checked, so the counts load even when
							// the advert body is empty.
							CaricaPositivi7gg();
				
							if (respreq.trim().length() > 0) 
								DialogForm.ShowAdv(this, ADV, respreq.trim(), this);
							break;
							
				case KEY_SERVICE_7G:
							// A reply beginning with ERROR: shows a dash; otherwise the value
							// extracted from the text is shown, or 0 when it is absent.
							if (respreq.startsWith("ERROR:"))
								txtPos7gg.setText("-");
							else {
								// Uses a text search rather than JSON parsing: for
								// "features":[{"attributes":{"value":123}... the characters up to
								// the next } give 123, and anything unparsable leaves 0.
								String qry 	 = "\""+QRY_START_VALUE+"\":[{\"attributes\":{\"" + QRY_ATTR_VALUE + "\":";
								int pos = respreq.indexOf(qry);
								int ret = 0; 
								if (pos != -1) {
									String tmp = respreq.substring(pos+qry.length());
									pos = tmp.indexOf('}');
									if (pos != -1) {
										String tmp2 = tmp.substring(0, pos);
										try {
											ret = Integer.parseInt(tmp2);
										} catch (Exception e) { }
									}
								}
								txtPos7gg.setText(String.valueOf(ret));
							}
							// The 14-day lookup follows the 7-day one however that reply ended.
							CaricaPositivi14gg();
							break;
	
				case KEY_SERVICE_14G:
							if (respreq.startsWith("ERROR:"))
								txtPos14gg.setText("-");
							else {
								String qry 	 = "\""+QRY_START_VALUE+"\":[{\"attributes\":{\"" + QRY_ATTR_VALUE + "\":";
								int pos = respreq.indexOf(qry);
								int ret = 0; 
								if (pos != -1) {
									String tmp = respreq.substring(pos+qry.length());
									pos = tmp.indexOf('}');
									if (pos != -1) {
										String tmp2 = tmp.substring(0, pos);
										try {
											ret = Integer.parseInt(tmp2);
										} catch (Exception e) { }
									}
								}
								txtPos14gg.setText(String.valueOf(ret));
							}
							break;
					
					
				case KEY_SERVICE:
							if (respreq.startsWith("ERROR:")) {
								// A service error ends the run and restores the controls.
								ScriviResult("Si è verificato un errore!");
							} else {
								String qry 	 = "\""+QRY_START_VALUE+"\":[{\"attributes\":{\"" + QRY_ATTR_VALUE + "\":";

								int pos = respreq.indexOf(qry);
								int ret = 0; 
								if (pos != -1) {
									String tmp = respreq.substring(pos+qry.length());
									pos = tmp.indexOf('}');
									if (pos != -1) {
										String tmp2 = tmp.substring(0, pos);
										try {
											ret = Integer.parseInt(tmp2);
										} catch (Exception e) { }
									}
								}
								
								// Each answered day is appended, with unparsable answers stored as
								// 0.
								arNuoviPositivi.add(ret);
							
								if (arNuoviPositivi.size() >= 14){

									ProgressBar(100);
									
									int lx = arNuoviPositivi.size();
									boolean nd = false;
									for (int x=0;x<lx;x++){
										// A zero anywhere is treated as missing data and aborts
										// the whole calculation.
										if (arNuoviPositivi.get(x) == 0) {
											nd = true;
											break;
										}
									}
									if (nd) {
										ScriviResult("Non sono disponibili tutti i dati per il calcolo del RT.\nImpossibile procedere.\nRiprovare in un secondo momento.");
										return;
									}
									
									double vPrec = 0;
									double vCurr = 0;
									
									// Days 0-6 are the earlier week and days 7-13 the later one.
									for (int x=0;x<7;x++){
										vPrec += arNuoviPositivi.get(x);
									}
									
									for (int x=7;x<14;x++){
										vCurr += arNuoviPositivi.get(x);
									}
									
									// Example: vPrec 700 and vCurr 770 give rt 1.1 and rtMin about
									// 1.042, which falls in the orange band.
									double rt = vCurr / vPrec;
									double rtMin = rt * 0.947212;
									String dp = DatetimeToString(DataPubblicazione);

									String colore;
									// Bands by rtMin: below 0.81 is white, below 1 yellow, below
									// 1.25 orange, otherwise red.
									if (rtMin < 0.81)
										 colore = "white";
									else if (rtMin < 1)
										 colore = "yellow";
									else if (rtMin < 1.25)
										 colore = "orange";
									else 
										 colore = "red";

								    // Shows up to two decimals and drops trailing zeros: 1.0419
								    // prints as 1.04 and 1.1 as 1.1.
								    DecimalFormat formato = new DecimalFormat("0.##");
									
								    String regione = this.cboRegione.getSelectedItem().toString();
								    
									String h = "Regione: " + regione + "\nPrevisione al " + dp;
									h = h + "\n\n";
									h = h + "Nuovi positivi\nperiodo di rif.: " + formato.format(vCurr) + 
											             "\nperiodo prec.: " + formato.format(vPrec) ;
									h = h + "\n\n";
									h = h + "RT " + formato.format(rtMin) + " - " + formato.format(rt);
									
									ScriviResult(h, colore);
	
								} else {
									// With fewer than 14 counts, advance one day and request the
									// next; progress is size/14, so 7 counts show 50%.
									DataInizioAnalisi.AddDays(1);
									CaricaNuoviPositivi();
									ProgressBar((int)(arNuoviPositivi.size() / 14d * 100));
								}
							}
							break;
				}
			}
	}
	
}
