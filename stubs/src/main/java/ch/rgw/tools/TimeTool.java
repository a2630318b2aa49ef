/* Stand-in for the host's time tool. */
package ch.rgw.tools;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class TimeTool {
	private LocalDateTime time;
	
	public TimeTool(){
		time = LocalDateTime.now();
	}
	
	/** From dd.MM.yyyy. */
	public TimeTool(String date){
		time = LocalDate.parse(date, DateTimeFormatter.ofPattern("dd.MM.yyyy")).atStartOfDay();
	}
	
	public void addHours(int hours){
		time = time.plusHours(hours);
	}
	
	/** Only format 9 is known: yyyyMMdd. */
	public String toString(int format){
		return time.format(DateTimeFormatter.BASIC_ISO_DATE);
	}
}
