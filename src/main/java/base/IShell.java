/*
 * Remote command shell: consoles register for output, error and exit callbacks, and eval runs a
 * command string.
 */
package base;

import java.rmi.Remote;

public interface IShell extends Remote {
	
	interface Console extends Remote {
		void printOutput(String message);
		void printError(String error);
		void exit();
	}
	
	void registerConsole(Console console);
	void unregisterConsole(Console console);
	void eval(String command);

}
