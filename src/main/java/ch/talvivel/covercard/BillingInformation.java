/*
 * Resolves the billing method, recipient and guarantor for an insurer from two sets of settings in
 * the global configuration. Insurers on a stored contact list use the exception set, and all
 * others use the standard set. The exception list is kept as one string of contact ids joined by
 * "|". getExceptionContacts reads that string back, and setExceptionContacts rewrites it whole.
 * The of method consults the list on each call before it chooses a set.
 */
package ch.talvivel.covercard;

import ch.talvivel.core.data.activator.CoreHub;
import ch.talvivel.data.Kontakt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingInformation {
	
	public static enum ConfigPayeeGarant {
		PATIENT,
		INSURANCE;
	}
	
	public static final String PREF_BILLINFO_STD_METHOD = "covercard/billinginfo/std/method";
	public static final String PREF_BILLINFO_STD_RECIPIENT =
		"covercard/billinginfo/std/recipient";
	public static final String PREF_BILLINFO_STD_GARANT = "covercard/billinginfo/std/garant";
	
	public static final String PREF_BILLINFO_EXC_METHOD = "covercard/billinginfo/exc/method";
	public static final String PREF_BILLINFO_EXC_RECIPIENT =
		"covercard/billinginfo/exc/recipient";
	public static final String PREF_BILLINFO_EXC_GARANT = "covercard/billinginfo/exc/garant";
	public static final String PREF_BILLINFO_EXC_CONTACTS =
		"covercard/billinginfo/exc/contacts";
	
	private String method;
	private ConfigPayeeGarant recipient;
	private ConfigPayeeGarant garant;
	
	public BillingInformation(){}

	/**
	 * Returns an empty map when nothing is stored. Ids whose contact does not exist are dropped,
	 * so a stored "a|b" where only a exists yields a one-entry map keyed by "a".
	 */
	public static Map<String, Kontakt> getExceptionContacts(){
		Map<String, Kontakt> ret = new HashMap<String, Kontakt>();
		String contactIds =
			CoreHub.globalCfg.get(PREF_BILLINFO_EXC_CONTACTS, "");
		if (contactIds == null || contactIds.isEmpty()) {
			return ret;
		}

		String[] parts = contactIds.split("\\|");
		for (String contactId : parts) {
			Kontakt loadedContact = Kontakt.load(contactId);
			if (loadedContact.exists()) {
				ret.put(contactId, loadedContact);
			}
		}
		return ret;
	}
	
	/**
	 * Replaces the whole stored list, in the order of the given list. An empty list stores an
	 * empty string, which getExceptionContacts reads back as no exceptions.
	 */
	public static void setExceptionContacts(List<Kontakt> contacts){
		StringBuilder sb = new StringBuilder();
		for (Kontakt kontakt : contacts) {
			// The separator goes only between ids, so contacts with ids x and y are stored as
			// "x|y".
			if (sb.length() > 0) {
				sb.append("|");
			}
			sb.append(kontakt.getId());
		}
		CoreHub.globalCfg.set(PREF_BILLINFO_EXC_CONTACTS,
			sb.toString());
	}
	
	/**
	 * A null insurer gets the fixed values "Covercard", PATIENT and PATIENT whatever the
	 * configuration holds.
	 */
	public static BillingInformation of(Kontakt insurer){
		BillingInformation ret = new BillingInformation();
		Map<String, Kontakt> exceptionContacts = getExceptionContacts();
		if (insurer == null) {
			ret.method = "Covercard";
			ret.recipient = ConfigPayeeGarant.PATIENT;
			ret.garant = ConfigPayeeGarant.PATIENT;
		} else {
			if (exceptionContacts.containsKey(insurer.getId())) {
				ret.method =
					CoreHub.globalCfg.get(PREF_BILLINFO_EXC_METHOD,
						"Covercard");
				ret.recipient =
					ConfigPayeeGarant.valueOf(CoreHub.globalCfg.get(
						PREF_BILLINFO_EXC_RECIPIENT, "PATIENT"));
				ret.garant =
					ConfigPayeeGarant.valueOf(CoreHub.globalCfg.get(
						PREF_BILLINFO_EXC_GARANT, "PATIENT"));
			} else {
				ret.method =
					CoreHub.globalCfg.get(PREF_BILLINFO_STD_METHOD,
						"Covercard");
				ret.recipient =
					ConfigPayeeGarant.valueOf(CoreHub.globalCfg.get(
						PREF_BILLINFO_STD_RECIPIENT, "PATIENT"));
				ret.garant =
					ConfigPayeeGarant.valueOf(CoreHub.globalCfg.get(
						PREF_BILLINFO_STD_GARANT, "PATIENT"));
			}
		}
		return ret;
	}

	public String getMethod(){
		return method;
	}
	
	public ConfigPayeeGarant getRecipient(){
		return recipient;
	}
	
	public ConfigPayeeGarant getGarant(){
		return garant;
	}
}
