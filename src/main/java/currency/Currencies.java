package currency;

import java.util.Currency;
import java.util.TreeSet;

/**
 * The ISO 4217 currency codes, sorted. The list shows the codes themselves, so the item picked
 * is the code stored on the gear and shown in its cost labels, e.g. "EUR/h".
 */
public final class Currencies {
	private static String[] codes;

	/**
	 * Built on the first call and cached. synchronized keeps concurrent first calls from building
	 * it twice.
	 */
	public static synchronized String[] getCodes() {
		if (codes == null) {
			TreeSet<String> sorted = new TreeSet<String>();
			for (Currency currency : Currency.getAvailableCurrencies()) {
				sorted.add(currency.getCurrencyCode());
			}
			codes = sorted.toArray(new String[0]);
		}
		// Every caller gets the same array, so writing into it changes all later results.
		return codes;
	}
}
