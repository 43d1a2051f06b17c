/*
 * For each record it converts U to T, builds a DNASequence and reverse-complements it for negative
 * frames. It then skips the frame's offset and hands the rest to the genetic code, writing one
 * protein per record.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Translates every record of nucleotide FASTA files in one frame, +1 to +3 or -1 to -3 (read on
 * the reverse complement), into protein records in "_aa", stops written as '*'.
 */
public class TranslateToProteinsRunnable extends FastaFilesRunnable {

	private final GeneticCode geneticCode;
	private final int frame;

	public TranslateToProteinsRunnable(File[] inputFiles, File outputFolder, GeneticCode geneticCode, int frame) {
		super("Translating to proteins", inputFiles, outputFolder);
		if (frame == 0 || Math.abs(frame) > 3) {
			throw new IllegalArgumentException("The frame must be +1, +2, +3, -1, -2 or -3.");
		}
		this.geneticCode = geneticCode;
		this.frame = frame;
	}

	@Override
	protected void processFile(File input) throws IOException {
		List<FastaSequence> proteins = new ArrayList<FastaSequence>();
		for (FastaSequence record : readRecords(input)) {
			// Turning U into T first lets RNA records go through the same DNA path.
			DNASequence dna = new DNASequence(record.getSequence().replace('U', 'T').replace('u', 't'));
			if (frame < 0) {
				dna.complement(new NullProgressMonitor()).reverse(new NullProgressMonitor());
			}
			String bases = dna.toString();
			// Frame +3 or -3 skips two bases; the min keeps a sequence shorter than the offset
			// from failing and gives an empty string to translate.
			int from = Math.min(bases.length(), Math.abs(frame) - 1);
			proteins.add(new FastaSequence(record.getName(), geneticCode.translate(bases.substring(from))));
		}
		write(outputFile(input, "aa"), proteins);
	}
}
