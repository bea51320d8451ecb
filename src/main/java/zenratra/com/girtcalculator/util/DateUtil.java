package zenratra.com.girtcalculator.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A day that can be moved forward and back; AddDays changes this object itself.
 */
public class DateUtil {
	private static final String FORMATO_ITA = "dd/MM/yyyy";

	private final Calendar cal = Calendar.getInstance();

	public DateUtil() {
	}

	/**
	 * Parses an Italian-format date, dd/MM/yyyy.
	 */
	public DateUtil(String dataITA) throws ParseException {
		SimpleDateFormat fmt = new SimpleDateFormat(FORMATO_ITA, Locale.ITALY);
		fmt.setLenient(false);
		cal.setTime(fmt.parse(dataITA));
	}

	public DateUtil(DateUtil d) {
		cal.setTimeInMillis(d.cal.getTimeInMillis());
	}

	public void AddDays(int giorni) {
		cal.add(Calendar.DAY_OF_MONTH, giorni);
	}

	/**
	 * Monday 1 ... Sunday 7.
	 */
	public int getDayWeek() {
		return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	public String GetDateStringITA() {
		return toString(FORMATO_ITA);
	}

	/**
	 * The date as the number yyyyMMdd.
	 */
	public int GetDateISO() {
		return Integer.parseInt(toString("yyyyMMdd"));
	}

	public String toString(String formato) {
		return new SimpleDateFormat(formato, Locale.ITALY).format(cal.getTime());
	}
}
