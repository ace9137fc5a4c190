// Stand-in for DragonConsole's CommandProcessor (com.eleet.dragonconsole): gets each line typed
// into its console and writes text back to it.
package com.eleet.dragonconsole;

public abstract class CommandProcessor {

    DragonConsole console;

    public abstract void processCommand(String input);

    public void output(String text) {
	console.append(text);
    }
}
