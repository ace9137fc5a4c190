// Stand-in for DragonConsole (com.eleet.dragonconsole), which no registry serves: a Swing panel
// with an output area and an input line, with the members this project calls.
package com.eleet.dragonconsole;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class DragonConsole extends JPanel {

    private final JTextArea area = new JTextArea(25, 80);
    private final JTextField input = new JTextField();
    private CommandProcessor processor;

    public DragonConsole() {
	super(new BorderLayout());
	area.setEditable(false);
	area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
	input.setFont(area.getFont());
	add(new JScrollPane(area), BorderLayout.CENTER);
	add(input, BorderLayout.SOUTH);

	// Enter echoes the line and hands it to the processor.
	input.addActionListener(e -> {
	    String line = input.getText();
	    input.setText("");
	    append(line);
	    processor.processCommand(line);
	});
    }

    public void setCommandProcessor(CommandProcessor processor) {
	this.processor = processor;
	processor.console = this;
    }

    /** May be called from any thread; the text is added on the event thread. */
    public void append(String text) {
	SwingUtilities.invokeLater(() -> {
	    area.append(text);
	    area.setCaretPosition(area.getDocument().getLength());
	});
    }
}
