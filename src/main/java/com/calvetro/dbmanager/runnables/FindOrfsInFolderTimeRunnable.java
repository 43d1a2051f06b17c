/*
 * Scans FASTA files for open reading frames and writes every hit to one _orfs file per input, plus
 * an _aa file of translations when requested. run processes the files in order with one progress
 * unit per file. findORFsInFileTime counts the sequences first to size its progress steps, then
 * searches the selected plus frames and reverse-complements the sequence for the selected minus
 * frames. Each frame is handed to findORFsInSequenceTime, which formats headers and writes
 * subsequences and translations.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.fileSequenceUtils.SequenceUtils;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FindOrfsInFolderTimeRunnable implements IRunnableWithProgress {
	private int minLen;
	private boolean translateTranscripts;

	private File[] inputFiles;
	private File fileOutputFolder;

	private List<Integer> listFrames;
	private GeneticCode geneticCode;

	public FindOrfsInFolderTimeRunnable(GeneticCode geneticCode, int minLen, boolean translateTranscripts, 
			                            List<Integer> listFrames, File[] inputFiles, File fileOutputFolder) {
		this.geneticCode = geneticCode;
		this.minLen = minLen;
		this.translateTranscripts = translateTranscripts;
		this.inputFiles = inputFiles;
		this.fileOutputFolder = fileOutputFolder;
		this.listFrames = listFrames;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Find ORFs", inputFiles.length);
		
		for(File fi : inputFiles) {
			try {
				// A NullProgressMonitor is passed, so the per-sequence progress and cancel check
				// inside findORFsInFileTime never reach the caller's monitor; cancellation takes
				// effect only between files.
				findORFsInFileTime(fi, fileOutputFolder, new NullProgressMonitor());
			} catch (IOException e) {
				e.printStackTrace();
				throw new InvocationTargetException(e);
			}
			monitor.worked(1);

			if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
		}
		monitor.done();
	}

	private void findORFsInFileTime(File fileInput, File folderOutput, IProgressMonitor monitor) throws IOException, InterruptedException {
		// Counting reads the input once before the ORF pass. Above 100 sequences the step is n /
		// 100, giving about 100 ticks: 250 sequences gives step 2 and a tick at every second
		// sequence, while 100 or fewer tick at each one.
		int sequencesInFile = SequenceUtils.countSequences(fileInput);
		int stepSize = 1;
		
		if (sequencesInFile >100) {
			stepSize = sequencesInFile / 100;
		}
		int counterSteps = 0;
		
		// For example, input reads.fa gives reads_orfs.fa in the output folder, and the translated
		// file below inserts _aa before the extension, giving reads_orfs_aa.fa.
		String outputName = folderOutput.getAbsolutePath() + "/" + FilenameUtils.getBaseName(fileInput.getName()) + "_orfs" + "." + FilenameUtils.getExtension(fileInput.getName());
		
		BufferedWriter writer = new BufferedWriter(
				new FileWriter(new File(outputName)));
		BufferedWriter writerTranslated = null;
		if(translateTranscripts) {
			String outputTranslatedName = FilenameUtils.getFullPath(outputName) + FilenameUtils.getBaseName(outputName) + "_aa" + "." + FilenameUtils.getExtension(outputName);
			writerTranslated = new BufferedWriter(
					new FileWriter(new File(outputTranslatedName)));
		}
		
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		
		try {
			FastaSequence seq;
			
			while ((seq = reader.readSequence()) != null) {
		
				DNASequence dnaSeq = new DNASequence(seq.getSequence());
				
				if (listFrames.contains(1)) {
					findORFsInSequenceTime(seq.getName(), dnaSeq, 1, minLen, false, writer, writerTranslated);
				}

				if (listFrames.contains(2)) {
					findORFsInSequenceTime(seq.getName(), dnaSeq, 2, minLen, false, writer, writerTranslated);
				}
				if (listFrames.contains(3)) {
					findORFsInSequenceTime(seq.getName(), dnaSeq, 3, minLen, false, writer, writerTranslated);
				}

				if (listFrames.contains(-1) || listFrames.contains(-2) || listFrames.contains(-3)) {
					// dnaSeq is not turned back afterwards, since it is rebuilt for the next
					// sequence and not used again.
					dnaSeq.complement(new NullProgressMonitor()).reverse(new NullProgressMonitor());

					if (listFrames.contains(-1)) {
						findORFsInSequenceTime(seq.getName(), dnaSeq, 1, minLen, true, writer, writerTranslated);
					}

					if (listFrames.contains(-2)) {
						findORFsInSequenceTime(seq.getName(), dnaSeq, 2, minLen, true, writer, writerTranslated);
					}

					if (listFrames.contains(-3)) {
						findORFsInSequenceTime(seq.getName(), dnaSeq, 3, minLen, true, writer, writerTranslated);
					}

				}
				counterSteps += 1;

				if (counterSteps % stepSize == 0) {
					monitor.worked(1);
					monitor.subTask(NumberFormat.getInstance().format(counterSteps) + " sequences parsed.");
				}

				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
			}// while ends

		} finally {
			reader.close();
			writer.close();
			if(writerTranslated != null) {
				writerTranslated.close();
			}
		}

	}

	/**
	 * Writes every annotation from all inner lists, and a frame with no ORFs writes nothing.
	 * Positions run x + 1 to y + 3 on the plus strand and length - x to length - y - 2 on the
	 * reverse complement; for example, length 100, x 0 and y 9 give (1-12) or (100-89).
	 */
	private void findORFsInSequenceTime(String seqName, DNASequence dnaSeq, int frame, int minLen, 
			                            boolean isReverseComplement, BufferedWriter writer, BufferedWriter writerTranslated) throws IOException {
		
		List<List<Annotation>> listAnnotations = geneticCode.findORFs(false, dnaSeq, frame, minLen, new NullProgressMonitor());
		
		for (List<Annotation> l2 : listAnnotations) {
			for (Annotation a : l2) {
	
				// Wrapped in a one-element list so getAnnotationSubsequence returns only this
				// ORF's bases.
				List<Annotation> ll = new ArrayList<Annotation>();
				ll.add(a);
	
				StringBuilder newHeader = new StringBuilder();
				newHeader.append(seqName);
				
				if (isReverseComplement) {
					newHeader.append("(" + (dnaSeq.getLength() - a.getRange().x)
									+ "-" + (dnaSeq.getLength() - a.getRange().y - 2) + ")");
				
				} else {
					newHeader.append("("  + (a.getRange().x + 1) + "-" + (a.getRange().y + 3) + ")");
				}
				// The header frame stays 1 to 3, and PLUS or MINUS tells the strand.
				newHeader.append(" [FRAME_"+ frame + "_");
				if(!isReverseComplement) {
					newHeader.append("PLUS");
				}else {
					newHeader.append("MINUS");
				}
				newHeader.append("]");
				writer.append(newHeader);
				writer.append("\n");
				writer.append(dnaSeq.getAnnotationSubsequence(ll));
				writer.append("\n");
				
				// The translation reuses the header, so records in the two files pair up one to
				// one.
				if(writerTranslated != null) {
					writerTranslated.append(newHeader);
					writerTranslated.append("\n");
					
					writerTranslated.append(SequenceUtils.translateDNASequenceToAminoacid(dnaSeq.getAnnotationSubsequence(ll)));
					writerTranslated.append("\n");
				}
				
			}
		}
	}
}
