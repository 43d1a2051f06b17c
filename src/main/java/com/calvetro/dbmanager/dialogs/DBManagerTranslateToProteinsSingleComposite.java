/*
 * The tab-panel form of protein translation, with the same genetic-code combo and frame radios as
 * the folder dialog. It runs on the panel's file and writes the output beside it.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.runnables.TranslateToProteinsRunnable;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.File;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Translates the records of a nucleotide file in one frame into a protein file beside it.
 */
public class DBManagerTranslateToProteinsSingleComposite extends DBManagerToolComposite {
	private final Combo geneticCode;
	private final Button[] frames;

	public DBManagerTranslateToProteinsSingleComposite(Composite parent, int style, File file,
			FastaFileFastaReaderTabComposite callbackComposite) {
		super(parent, style, file, "Translate to proteins");
		// The tab's composite lets the Close button hide this panel.
		setCallbackComposite(callbackComposite);
		geneticCode = geneticCodeCombo(this);
		frames = radios(this, FRAME_NAMES);
		addButtons("Translate");
	}

	@Override
	protected IRunnableWithProgress createRunnable() {
		// FRAMES[selected(frames)] maps the radio's index to a signed frame, so index 2 gives +3.
		return new TranslateToProteinsRunnable(files(), folder(), geneticCode(geneticCode), FRAMES[selected(frames)]);
	}
}
