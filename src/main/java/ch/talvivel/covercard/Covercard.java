/*
 * Checks an insurance card number against a remote card-validation service and parses the
 * key=value reply into a field map, which typed accessors then read. The static block runs once
 * when the class loads, before any instance exists: it registers a billing system, aligns a
 * tax-point multiplier and registers two XID domains. From a valid instance, getPatient, getKK and
 * getGarant find or create the matching patient, insurer and debtor records, and ask the user when
 * no single match exists. createFall joins these into a new case, and createDisplay builds a
 * comparison view of the card data against a stored patient and an earlier card reading.
 */
package ch.talvivel.covercard;

import ch.talvivel.core.data.activator.CoreHub;
import ch.talvivel.core.model.FallConstants;
import ch.talvivel.core.model.IPersistentObject;
import ch.talvivel.core.ui.UiDesk;
import ch.talvivel.core.ui.dialogs.KontaktSelektor;
import ch.talvivel.core.ui.exchange.KontaktMatcher;
import ch.talvivel.core.ui.util.SWTHelper;
import ch.talvivel.data.Anschrift;
import ch.talvivel.data.BillingSystem;
import ch.talvivel.data.Fall;
import ch.talvivel.data.Kontakt;
import ch.talvivel.data.Organisation;
import ch.talvivel.data.Patient;
import ch.talvivel.data.PersistentObject;
import ch.talvivel.data.Person;
import ch.talvivel.data.Query;
import ch.talvivel.data.TarmedLeistung;
import ch.talvivel.data.Xid;
import ch.talvivel.tarmedprefs.TarmedRequirements;
import ch.rgw.tools.ExHandler;
import ch.rgw.tools.StringTool;
import ch.rgw.tools.TimeTool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Covercard {
	private static Logger logger = LoggerFactory.getLogger(Covercard.class);
	public static final String COVERCARD_LITERAL = "Covercard";
	private static final String COVERCARD_SERVER = "covercard.hin.ch";
	/**
	 * doRequest appends the card number straight after the final parameter, after the constructor
	 * has removed all whitespace from it.
	 */
	private static final String COVERCARD_REQUEST =
		"/covercard/servlet/ch.ofac.ca.covercard.CaValidationHorizontale?type=T&langue=1&carte=";

	/**
	 * Dialog texts for reply codes starting with 67, 69 and 60; any other non-success code shows
	 * the raw first reply line instead.
	 */
	private static final String COVERCARD_ERRHEADER = "Konnte Covercard nicht kontrollieren";
	private static final String COVERCARD_ERRMSG67 = "Karte gesperrt";
	private static final String COVERCARD_ERRMSG69 = "Anwendungsproblem. Ev. Lesefehler";
	private static final String COVERCARD_ERRMSG60 = "Versicherter unbekannt";
	
	public static final String FALL_REQUIRED_STRING_VERSICHERUNGSNUMMER = "Versicherungsnummer";
	public static final String FALL_REQUIRED_STRING_GESETZ = "Gesetz";
	public static final String FALL_VERSICHERUNG_KVG = "KVG"; //$NON-NLS-1$
	public static final String FALL_REQUIRED_STRING_VERSICHERTEN_NUMMER = "Versicherten-Nummer";
	public static final String FALL_REQUIRED_CONTACT_KOSTENTRAEGER = "Kostenträger";
	
	/**
	 * DOMAIN_COVERCARD tags a case with the card number so getPatient can find it again, and
	 * DOMAIN_BSVNUM tags an insurer Organisation with its NUM_CAISSE value so getKK can find it.
	 */
	public static final String DOMAIN_COVERCARD = "www.covercard.ch/xid";
	public static final String DOMAIN_BSVNUM = "www.xid.ch/id/kknum";
	
	/**
	 * Maps raw reply keys to their values, and every accessor reads from it. Several values hold
	 * parts separated by '&', and combField and getPatientSex use only the first part.
	 */
	private final HashMap<String, String> fields;
	/**
	 * Becomes true only after a reply whose code starts with "00", or when the object is built
	 * from an existing map.
	 */
	private boolean bValid = false;
	
	static {
		// The billing system is created only if it is not already listed, with insurance number,
		// law and insuree number as required text fields.
		String[] abr = BillingSystem.getAbrechnungsSysteme();
		if (StringTool.getIndex(abr, COVERCARD_LITERAL) == -1) {
			BillingSystem.createAbrechnungssystem(COVERCARD_LITERAL, "TarmedLeistung",
				"Tarmed-Drucker", new String[] {
					TarmedRequirements.INSURANCE_NUMBER + ":T", FALL_REQUIRED_STRING_GESETZ + ":T",
					FALL_REQUIRED_STRING_VERSICHERTEN_NUMMER + ":T"
			});
		}
		// If today's multiplier for this billing system differs from the KVG one, the KVG value is
		// copied over with a start moved back 24 hours, so the new value already covers the
		// current day.
		TimeTool now = new TimeTool();
		TarmedLeistung tl =
			(TarmedLeistung) CoreHub.poFactory.createTemplate(TarmedLeistung.class);
		double vkm = tl.getVKMultiplikator(now, FALL_VERSICHERUNG_KVG);
		if (vkm != tl.getVKMultiplikator(now, COVERCARD_LITERAL)) {
			now.addHours(-24);
			tl.setVKMultiplikator(now, null, vkm, COVERCARD_LITERAL);
		}
		Xid.localRegisterXIDDomainIfNotExists(DOMAIN_BSVNUM, "BSV-Nummer",
			2);
		
		Xid.localRegisterXIDDomainIfNotExists(DOMAIN_COVERCARD, "Covercard-Nummer",
			6);

	}
	
	/**
	 * Blocks on the network request. On any failure the user sees a dialog, the map stays empty
	 * and isValid returns false. Example: "1234 5678" is sent as "12345678".
	 */
	public Covercard(String nr){
		fields = new HashMap<String, String>();
		doRequest(nr.replaceAll("\\s", ""));
	}
	
	/**
	 * Wraps the given map as is and marks the card valid without checking its contents.
	 */
	public Covercard(HashMap<String, String> hash){
		fields = hash;
		bValid = true;
	}
	
	public String getPatientFamilyName(){
		return StringTool.normalizeCase(fields.get("NOM"));
	}
	
	public String getPatientGivenName(){
		return StringTool.normalizeCase(fields.get("PRENOM"));
	}
	
	public String getAHVNumber(){
		return fields.get("NUM_AVS");
	}
	
	public String getEUCardIdentificationNumber(){
		return fields.get("NUM_UE");
	}
	
	public String getInsuranceCardNumber(){
		return fields.get("NUM_CARTE");
	}
	
	/**
	 * Get the insurance exclusion message (the text following the S, G or B code)
	 * 
	 * @return the message, or null if not available
	 */
	public String getInsuranceExclusionMessage(){
		// Returns the text after the first '&' of COD_DROIT, e.g. "S&text" gives "text".
		// createFall uses null versus non-null to choose between a regular case and a self-payer
		// case.
		String[] insurancePair = getInsuranceExclusionPair();
		if (insurancePair != null && insurancePair.length == 2) {
			return insurancePair[1];
		}
		return null;
	}
	
	/**
	 * Get the insurance exclusion message description
	 * 
	 * @return the message as text or empty string (never null)
	 */
	public String getInsuranceExclusionMessageDescription(){
		String[] insurancePair = getInsuranceExclusionPair();
		if (insurancePair != null && insurancePair.length == 2) {
			// Codes other than S, G and B cannot reach here, because getInsuranceExclusionPair
			// only matches those three.
			switch (insurancePair[0]) {
			case "S":
				return "Der Leistungsanspruch wurde vom Versicherer aufgehoben.";
			case "G":
				return "Der Versicherte hat ausschliesslich Anspruch auf Leistungen im Tiers-Garant System.";
			case "B":
				return "Alle Leistungen ausser denjenigen der Grundversicherung müssen im Tiers-Garant System verrechnet werden.";
			}
		}
		return "";
	}
	
	private String[] getInsuranceExclusionPair(){
		if (fields.containsKey("COD_DROIT")) {
			String codDroit = fields.get("COD_DROIT");
			// String.matches must match the whole value, and ".*" also accepts an empty message.
			// The split limit of 2 keeps any later '&' inside the message, e.g. "B&a&b" gives
			// ["B", "a&b"], and "S&" gives ["S", ""].
			if (codDroit.matches("^(S|B|G)&.*")) { //$NON-NLS-1$
				// starts with S or B or G
				// followed by & and something...
				return codDroit.split("&", 2);
			}
		}
		return null;
	}
	
	public String getInsureeNumber(){
		// Returns "" rather than null, because createFall stores this value as a required string.
		return fields.get("NUM_ASSURE") != null ? fields.get("NUM_ASSURE") : "";
	}
	
	public String getPatientBirthdate(){
		String raw = fields.get("DAT_NAISS");
		// Expects ddMMyyyy, e.g. "01021980" becomes "01.02.1980". Any other length, or null, is
		// returned unchanged.
		if (raw != null && raw.length() == 8) {
			String day = raw.substring(0, 2);
			String month = raw.substring(2, 4);
			String year = raw.substring(4);
			return day + "." + month + "." + year;
		} else {
			return raw;
		}
	}
	
	public String getPatientSex(){
		String raw = fields.get("COD_SEXE");
		if (raw != null) {
			// A first part of "1" means "m", and any other value, including an empty one, means
			// "w". Only a missing field gives "?".
			String[] s = raw.split("&");
			if (s[0].equals("1")) {
				return "m";
			} else {
				return "w";
			}
		} else {
			return "?";
		}
	}
	
	public String getDebitorName(){
		String ret = StringTool.normalizeCase(fields.get("NOM_DEB"));
		// An empty debtor name falls back to the patient's name. getGarant and
		// updatePatientInformation then treat the patient as the debtor.
		return ret.length() == 0 ? getPatientFamilyName() : ret;
	}
	
	public String getDebitorFirstName(){
		String ret = StringTool.normalizeCase(fields.get("PRENOM_DEB"));
		return ret.length() == 0 ? getPatientGivenName() : ret;
	}
	
	public String getDebitorStreet(){
		return StringTool.normalizeCase(fields.get("ADRESSE1"));
	}
	
	public String getDebitorPOBox(){
		return StringTool.normalizeCase(fields.get("ADRESSE2"));
	}
	
	public String getDebitorZIP(){
		return StringTool.normalizeCase(fields.get("ADRESSE3"));
	}
	
	public String getDebitorCity(){
		return StringTool.normalizeCase(fields.get("ADRESSE4"));
	}
	
	public boolean isValid(){
		return bValid;
	}
	
	public boolean hatGrundVersicherung(){
		// Basic insurance counts as present if any of COUV1 to COUV4 is "1", so a card with only
		// COUV4 set still shows it.
		boolean couv1 = combField("COUV1").equals("1");
		if (couv1 || hatNichtListenPraep() || hatKomplementaermedizin()
			|| hatUnfallEingeschlossen()) {
			return true;
		}
		return false;
	}
	
	public boolean hatNichtListenPraep(){
		return combField("COUV2").equals("1");
	}
	
	public boolean hatKomplementaermedizin(){
		return combField("COUV3").equals("1");
	}
	
	public boolean hatUnfallEingeschlossen(){
		return combField("COUV4").equals("1");
	}
	
	public String klasseAmbulant(){
		return getKlasse(combField("COUV5"));
	}
	
	public String klasseSpital(){
		return getKlasse(combField("COUV6"));
	}
	
	public String klasseMutterschaft(){
		return getKlasse(combField("COUV7"));
	}
	
	public String getKKName(){
		return StringTool.normalizeCase(fields.get("NOM_ASS"));
	}
	
	public String getKKNum(){
		return fields.get("NUM_CAISSE");
	}
	
	public String getCardNum(){
		// Prefers the EU card number and falls back to the national card number when the EU number
		// is missing or shorter than 2 characters. This value is used both as the case XID and as
		// the Versicherungsnummer.
		String versNr = getEUCardIdentificationNumber();
		if (versNr == null || versNr.length() < 2) {
			versNr = getInsuranceCardNumber();
		}
		return versNr;
	}
	
	private String getKlasse(String nr){
		// combField returns "0" for a missing field, so a class code that is absent shows
		// "unbekannt".
		if (nr.equals("1")) {
			return "allgemein";
		} else if (nr.equals("2")) {
			return "halbprivat";
		} else if (nr.equals("3")) {
			return "privat";
		} else {
			return "unbekannt";
		}
	}
	
	private String combField(String name){
		// Example: "2&text" gives "2". A missing field gives "0", which no flag or class treats as
		// set.
		String ret = fields.get(name);
		if (ret != null) {
			String[] r = ret.split("&");
			return r[0];
		} else {
			return "0";
		}
	}
	
	public Organisation getKK(){
		// Searches in this order: XID by BSV number, then a single exact name match (tagged with
		// the XID so the next lookup is direct), then the user's choice, then an offer to create a
		// new insurer. Returns null if all of these fail or are declined.
		IPersistentObject kk = Xid.findObject(DOMAIN_BSVNUM, getKKNum());
		if (kk == null) {
			Query<Organisation> qbe = new Query<Organisation>(Organisation.class);
			qbe.add("Bezeichnung1", "=", getKKName());
			List<Organisation> res = qbe.execute();
			if (res.size() == 1) {
				kk = res.get(0);
				kk.addXid(DOMAIN_BSVNUM, getKKNum(), false);
				return (Organisation) kk;
			}
		} else {
			// A contact found by XID but not marked as an organisation is marked and reloaded as
			// an Organisation, so the cast on return holds.
			if (kk instanceof Kontakt && !(kk instanceof Organisation)) {
				SWTHelper.showInfo("Keine Organisation", "Der Kontakt " + " [" + kk.getLabel()
					+ "] " +
					"ist keine Organisation. Der Kontakt wird automatisch als Organisation markiert.");
				((Kontakt) kk).set("istOrganisation", "1");
				kk = Organisation.load(kk.getId());
			}
		}
		if (kk == null) {
			kk = KontaktSelektor.showInSync(Organisation.class, "Krankenkasse auswählen",
				"Welcher Eintrag entspricht " + getKKName() + ", " + getKKNum());
			if (kk != null) {
				kk.addXid(DOMAIN_BSVNUM, getKKNum(), false);
				return (Organisation) kk;
			} else {
				if (SWTHelper.askYesNo("Krankenkasse nicht gefunden",
					"Soll die Krankenkasse [" + getKKName() + "] neu erstellt werden?")) {
					kk = new Organisation(getKKName(), "Krankenkasse");
					kk.addXid(DOMAIN_BSVNUM, getKKNum(), false);
					return (Organisation) kk;
				}
			}
		}
		return (Organisation) kk;
	}
	
	public Patient getPatient(){
		// A case already tagged with this card number leads straight to its patient. Otherwise the
		// person is matched by name, birthdate and sex in FAIL mode, so no contact is created, and
		// if that fails the user picks one.
		Fall fall = (Fall) Xid.findObject(DOMAIN_COVERCARD, getCardNum());
		Patient pat = null;
		if (fall != null) {
			pat = fall.getPatient();
		}
		if (pat == null) {
			Kontakt k =
				KontaktMatcher.findPerson(getPatientFamilyName(), getPatientGivenName(),
					new TimeTool(getPatientBirthdate()).toString(9), getPatientSex(),
					"", "", "", "", KontaktMatcher.CreateMode.FAIL);
			if (k == null) { // give the user a chance to make a selection
				k = KontaktSelektor.showInSync(Patient.class, "Existierenden Patienten wählen",
					"Bitte eine Patienten auswählen (es wurde kein übereinstimmender Patient gefunden)");
			}
			if (k != null){
				// The chosen contact is marked as a patient before it is loaded as one, so a plain
				// contact becomes a usable patient.
				k.set("istPatient", "1");
				pat = Patient.load(k.getId());
			}
		}
		return pat;
	}

	// find the debitor, asking the user if there is no unique match
	public Kontakt getGarant(Patient patient){
		// A debtor whose name matches the patient's is the patient. Otherwise an exact match on
		// name, first name, street, postcode and city is needed, and only a single hit is taken. A
		// contact picked by the user has its address overwritten with the card data. Declining
		// every prompt returns null.
		if (getDebitorName().equals(getPatientFamilyName())
			&& getDebitorFirstName().equals(getPatientGivenName())) {
			return patient;
		} else {
			Query<Kontakt> qbe = new Query<Kontakt>(Kontakt.class);
			qbe.add("Bezeichnung1", "=", getDebitorName());
			qbe.add("Bezeichnung2", "=", getDebitorFirstName());
			qbe.add("Strasse", "=", getDebitorStreet());
			qbe.add("Plz", "=", getDebitorZIP());
			qbe.add("Ort", "=", getDebitorCity());
			List<Kontakt> list = qbe.execute();
			if (list.size() == 1) {
				return list.get(0);
			} else {
				Kontakt k =
					KontaktSelektor.showInSync(Kontakt.class, "Rechnungsempfänger auswählen",
						"Wer entspricht " + getDebitorName() + " " + getDebitorFirstName());
				if (k != null) {
					k.set("Strasse", getDebitorStreet());
					k.set("Plz", getDebitorZIP());
					k.set("Ort", getDebitorCity());
					return k;
				} else {
					if (SWTHelper.askYesNo("Rechnungsempfänger nicht gefunden",
						"Soll dieser Kontakt neu erstellt werden?")) {
						Person p =
							new Person(getDebitorName(), getDebitorFirstName(), "", "m");
						Anschrift an = new Anschrift(p);
						an.setStrasse(getDebitorStreet());
						an.setPlz(getDebitorZIP());
						an.setOrt(getDebitorCity());
						p.setAnschrift(an);
						return p;
						
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Copies the card address only when the debtor is the patient by name. A different debtor's
	 * address belongs to that debtor.
	 */
	private void updatePatientInformation(Patient patient){
		// If the debitor and the insurance holder are the same,
		// update the patient address to ensure that it is correct.
		if (getDebitorName().equals(getPatientFamilyName())
			&& getDebitorFirstName().equals(getPatientGivenName())) {
			if (patient != null) {
				patient.set("Strasse", getDebitorStreet());
				patient.set("Plz", getDebitorZIP());
				patient.set("Ort", getDebitorCity());
			}
		}
	}
	
	/**
	 * The address update and the insurer lookup, which may prompt the user, run before the case
	 * exists, because the billing method comes from the insurer. If the lock is not acquired, the
	 * new case keeps only its label, type and method.
	 */
	void createFall(Patient patient){
		updatePatientInformation(patient);
		Organisation kk = getKK();
		BillingInformation info = BillingInformation.of(kk);
		String fallLabel = (getInsuranceExclusionMessage() == null) ? "Allgemein" : "Selbstzahler";
		Fall fall = patient.neuerFall(fallLabel, FallConstants.TYPE_DISEASE, info.getMethod());
		if (CoreHub.getLocalLockService().acquireLock(fall).isOk()) {
			// BillingInformation decides whether the patient or the insurer bears the costs.
			fall.setCostBearer(
				info.getGarant() == BillingInformation.ConfigPayeeGarant.PATIENT ? patient : kk);
			if (getInsuranceExclusionMessage() == null) {
				fall.setGarant(info
					.getRecipient() == BillingInformation.ConfigPayeeGarant.PATIENT ? getGarant(patient) : kk);
			} else {
				// If covercard requests to exclude the insurance as debitor,
				// the only possible debitor is the patient.
				fall.setGarant(patient);
			}
			fall.setRequiredString(FALL_REQUIRED_STRING_VERSICHERUNGSNUMMER, getCardNum()); //$NON-NLS-1$
			fall.setRequiredString(FALL_REQUIRED_STRING_GESETZ, FALL_VERSICHERUNG_KVG);
			fall.setRequiredString(FALL_REQUIRED_STRING_VERSICHERTEN_NUMMER, getInsureeNumber());

			// Because the XID is set only on regular cases, getPatient's lookup by card number
			// never reaches a self-payer case.
			if (getInsuranceExclusionMessage() == null) {
				// only add a covercard xid if no insurance exclusion is requested
				fall.addXid(DOMAIN_COVERCARD, getCardNum(), false);
			}
			
			// The whole reply map is stored on the case under the billing system name.
			fall.setInfoElement(COVERCARD_LITERAL, fields);
			CoreHub.getLocalLockService().releaseLock(fall);
		}
	}
	
	/**
	 * Points the JVM-wide proxy properties to the locally configured address and port (defaults
	 * localhost and 5016) for the length of the request, and restores or clears the previous
	 * values in the finally block. Because these properties are global, other connections opened
	 * meanwhile use the same proxy.
	 */
	private void doRequest(String coverCardNr){
		String adr = COVERCARD_REQUEST + coverCardNr;
		String proxyadr = CoreHub.localCfg.get("covercard/asas_address", "localhost");
		String proxyport = CoreHub.localCfg.get("covercard/asas_port", "5016");
		String proxySet = System.getProperty("proxySet");
		String proxyHost = System.getProperty("proxyHost");
		String proxyPort = System.getProperty("proxyPort");
		try {
			System.setProperty("proxySet", "true");
			System.setProperty("proxyHost", proxyadr);
			System.setProperty("proxyPort", proxyport);
			URL url = new URL("http", COVERCARD_SERVER, adr);
			URLConnection in = url.openConnection();
			HttpURLConnection conn = (HttpURLConnection) in;
			int status = conn.getResponseCode();
			boolean redirect = false;
								
			// Only 301, 302 and 303 count as redirects. The Location target is followed once, and
			// the Set-Cookie header is passed on.
			if (status != HttpURLConnection.HTTP_OK) {
				if (status == HttpURLConnection.HTTP_MOVED_TEMP
					|| status == HttpURLConnection.HTTP_MOVED_PERM
					|| status == HttpURLConnection.HTTP_SEE_OTHER)
					redirect = true;
			}
			
			logger.info("Response Code ... " + status);
			
			if (redirect) {
				
				// get redirect url from "location" header field
				String newUrl = conn.getHeaderField("Location");
				
				// get the cookie if need, for login
				String cookies = conn.getHeaderField("Set-Cookie");
				
				// open the new connnection again
				in = new URL(newUrl).openConnection();
				in.setRequestProperty("Cookie", cookies);
				
				logger.info("Covercard redirect to URL [" + newUrl + "]");
			}
			// The reply is read as CP850. Lines are joined with "\n\r" and then split on any run
			// of CR and LF characters, which also drops blank lines.
			InputStreamReader instr = new InputStreamReader(in.getInputStream(), "CP850");//$NON-NLS-1$
			BufferedReader br = new BufferedReader(instr);
			String thisLine;
			StringBuilder sb = new StringBuilder();
			try {
				while ((thisLine = br.readLine()) != null) {
					sb.append(thisLine + "\n\r");
				}
			} finally {
				br.close();
				instr.close();
			}
			String answer = sb.toString();
			
			String[] result = answer.split("[\\n\\r]+");
			if (result == null) {
				SWTHelper.showError("Interner Fehler", "Konnte Kontakt nicht herstellen");
			} else {
				// The first line has the form key=code, and a code starting with "00" means
				// success. A first line with no '=' or a code such as "67..." is treated as an
				// error, and the map stays empty.
				String[] ans = result[0].split("=");
				String ans1 = "";
				if (ans.length > 1) {
					ans1 = ans[1];
				}
				if ((ans.length < 2) || (!ans1.startsWith("00"))) { // Error cases
					if (ans1.startsWith("67")) { // card not OK
						SWTHelper.showError(COVERCARD_ERRHEADER, COVERCARD_ERRMSG67);
					} else if (ans1.startsWith("60")) { // unknown person
						SWTHelper.showError(COVERCARD_ERRHEADER, COVERCARD_ERRMSG60);
					} else if (ans1.startsWith("69")) { // application problem
						SWTHelper.showError(COVERCARD_ERRHEADER, COVERCARD_ERRMSG69);
					} else { // unknwon error code
						SWTHelper.showError(COVERCARD_ERRHEADER, result[0] + " (Unbekannter Fehlercode)");
					}
				} else {
					// Every line, the first included, is split at its first '=', so values may
					// themselves contain '='.
					for (String line : result) {
						String[] l = line.split("=", 2);
						fields.put(l[0], l[1]);
					}
					bValid = true;
				}
			}
		} catch (Exception ex) {
			// Any exception leaves the card invalid and shows a single generic dialog after the
			// handler has processed it.
			ExHandler.handle(ex);
			SWTHelper.showError("Konnte Covercard Service nicht kontaktieren", "Asas eingeschaltet?");
		} finally {
			if (proxySet == null) System.clearProperty("proxySet");
			else System.setProperty("proxySet", proxySet);
			if (proxyHost == null) System.clearProperty("proxyHost");
			else System.setProperty("proxyHost", proxyHost);
			if (proxyPort == null) System.clearProperty("proxyPort");
			else System.setProperty("proxyPort", proxyPort);
		}
	}
	
	/**
	 * Shows the text alone when both values are equal, and "new <- old" in red when they differ,
	 * e.g. "Muster <- Mustermann".
	 */
	private Label createDifferentialLabel(Composite parent, String text, String compare){
		Label ret = new Label(parent, SWT.NONE);
		if (!text.equals(compare)) {
			ret.setText(text + " <- " + compare);
			ret.setForeground(UiDesk.getColor("rot"));
		} else {
			ret.setText(text);
		}
		return ret;
	}
	
	/**
	 * Patient rows are compared with pat, and debtor, class and insurer rows with ccOld. A null
	 * argument makes a value compare with itself, so nothing is marked red. The PO box row is
	 * shown without a comparison.
	 */
	public Composite createDisplay(Composite parent, Patient pat, Covercard ccOld){
		Composite ret = new Composite(parent, SWT.NONE);
		ret.setLayout(new GridLayout(2, false));
		
		new Label(ret, SWT.NONE).setText("Patient: Name");
		createDifferentialLabel(ret, getPatientFamilyName(), pat == null ? getPatientFamilyName()
				: pat.getName());
		
		new Label(ret, SWT.NONE).setText("Patient: Vorname");
		createDifferentialLabel(ret, getPatientGivenName(), pat == null ? getPatientGivenName()
				: pat.getVorname());
		
		new Label(ret, SWT.NONE).setText("Patient: Geburtsdatum");
		createDifferentialLabel(ret, getPatientBirthdate(), pat == null ? getPatientBirthdate()
				: pat.getGeburtsdatum());
		
		new Label(ret, SWT.NONE).setText("Debitor: Name");
		createDifferentialLabel(ret, getDebitorName(), ccOld == null ? getDebitorName()
				: ccOld.getDebitorName());
		
		new Label(ret, SWT.NONE).setText("Debitor: Vorname");
		createDifferentialLabel(ret, getDebitorFirstName(), ccOld == null ? getDebitorFirstName()
				: ccOld.getDebitorFirstName());
		
		new Label(ret, SWT.NONE).setText("Debitor: Strasse");
		createDifferentialLabel(ret, getDebitorStreet(), ccOld == null ? getDebitorStreet() : ccOld
				.getDebitorStreet());
		
		new Label(ret, SWT.NONE).setText("Debitor: Zusatz");
		new Label(ret, SWT.NONE).setText(PersistentObject.checkNull(getDebitorPOBox()));
		
		new Label(ret, SWT.NONE).setText("Debitor: Plz, Ort");
		String zipCity = getDebitorZIP() + " " + getDebitorCity();
		createDifferentialLabel(ret, zipCity, ccOld == null ? zipCity : ccOld.getDebitorZIP() + " "
			+ ccOld.getDebitorCity());
		
		new Label(ret, SWT.NONE).setText("Klasse ambulant");
		createDifferentialLabel(ret, klasseAmbulant(), ccOld == null ? klasseAmbulant() : ccOld
			.klasseAmbulant());
		
		new Label(ret, SWT.NONE).setText("Klasse Spital");
		createDifferentialLabel(ret, klasseSpital(), ccOld == null ? klasseSpital() : ccOld
			.klasseSpital());
		
		new Label(ret, SWT.NONE).setText("Klasse Mutterschaft");
		createDifferentialLabel(ret, klasseMutterschaft(), ccOld == null ? klasseMutterschaft()
		
				: ccOld.klasseMutterschaft());
		
		new Label(ret, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(SWTHelper.getFillGridData(2, true, 1, false));
		
		new Label(ret, SWT.NONE).setText("KK Name");
		createDifferentialLabel(ret, getKKName(), ccOld == null ? getKKName() : ccOld.getKKName());
		
		new Label(ret, SWT.NONE).setText("KK BSV-Nummer");
		createDifferentialLabel(ret, getKKNum(), ccOld == null ? getKKNum() : ccOld.getKKNum());
		
		new Label(ret, SWT.NONE).setText("Nummer der Karte");
		createDifferentialLabel(ret, getCardNum(), ccOld == null ? getCardNum() : ccOld.getCardNum());
		
		new Label(ret, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(SWTHelper.getFillGridData(2, true, 1, false));
		Button b0 = new Button(ret, SWT.CHECK);
		Button b1 = new Button(ret, SWT.CHECK);
		Button b2 = new Button(ret, SWT.CHECK);
		Button b3 = new Button(ret, SWT.CHECK);
		b0.setText("Grundversicherung");
		b0.setSelection(hatGrundVersicherung());
		// The basic-insurance box is shown in red when it is not set, so a missing basic insurance
		// stands out.
		if (b0.getSelection() == false) {
			b0.setForeground(UiDesk.getColor("rot"));
		}
		b1.setText("Nichtlistenpräparate");
		b1.setSelection(hatNichtListenPraep());
		b2.setText("Komplementärmedizin");
		b2.setSelection(hatKomplementaermedizin());
		b3.setText("Unfall eingeschlossen");
		b3.setSelection(hatUnfallEingeschlossen());
		return ret;
	}
	
	@Override
	public boolean equals(Object obj){
		// Both maps must have the same number of keys. After that, every key except NUM_VAL and
		// VALIDITE must have an equal value, so two readings of one card that differ only in those
		// two fields are equal.
		if (obj instanceof Covercard) {
			Covercard cc = (Covercard) obj;
			Set<String> keys = fields.keySet();
			Set<String> oKeys = cc.fields.keySet();
			if (keys.size() != oKeys.size()) {
				return false;
			}
			for (String s : keys) {
				if (s.equals("NUM_VAL") || s.equals("VALIDITE")) {
					continue; // Die scheinen etwas variabel zu sein...
				}
				if (!fields.get(s).equals(cc.fields.get(s))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the live map, not a copy, so changes to it affect this card and any case that stores
	 * it.
	 */
	public HashMap<String, String> getFields(){
		return fields;
	}
	
}
