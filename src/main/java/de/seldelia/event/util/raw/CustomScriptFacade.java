package de.seldelia.event.util.raw;

import groovy.lang.GroovyShell;
import java.net.URL;

/** Runs the Groovy script /<event type>.groovy, if there is one, with the variable unitId. */
public class CustomScriptFacade {

	public void execute(String eventType, long unitId) throws Exception {
		URL script = CustomScriptFacade.class.getResource("/" + eventType + ".groovy");
		if (script != null) {
			GroovyShell shell = new GroovyShell();
			shell.setVariable("unitId", unitId);
			shell.evaluate(script.toURI());
		}
	}
}
