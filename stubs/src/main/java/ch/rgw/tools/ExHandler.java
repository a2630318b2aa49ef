/* Stand-in for the host's exception handler: logs. */
package ch.rgw.tools;

import org.slf4j.LoggerFactory;

public class ExHandler {
	public static void handle(Throwable ex){
		LoggerFactory.getLogger(ExHandler.class).error(ex.toString(), ex);
	}
}
