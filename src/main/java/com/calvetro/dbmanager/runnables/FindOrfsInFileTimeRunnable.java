/*
 * Scans each input FASTA file for open reading frames and writes the hits to per-file output files
 * in one folder. run walks the input files one at a time, reporting one unit of progress per file
 * and stopping between files when cancelled. findORFsInFileTime opens only the writers selected by
 * the export flags. For each sequence it searches the chosen plus frames, turns the sequence into
 * its reverse complement for the chosen minus frames, and routes each frame's hits through
 * checkIfExportRangesAndCoords. That method passes them to exportRanges for the tab-separated
 * coordinate table and to exportRegions for ORF subsequences and translations, both converting
 * positions with normalizeStart and normalizeEnd.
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
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FindOrfsInFileTimeRunnable implements IRunnableWithProgress {
	/**
	 * Minimum ORF length, handed unchanged to GeneticCode.findORFs for every frame searched.
	 */
	private int minLen;
	/**
	 * When set, a translated-ORF file is created, but entries reach it only from exportRegions, so
	 * it is filled only if exportOrfRegions is also set.
	 */
	private boolean translateTranscripts;

	private File[] fileInput;
	private File fileOutputFolder;

	/**
	 * Frames to search: 1, 2 and 3 select the plus strand, and -1, -2 and -3 the reverse
	 * complement; any other value matches no check and is ignored.
	 */
	private List<Integer> listFrames;
	private GeneticCode geneticCode;
	private boolean exportOrfRegions = false;
	private boolean exportMatchingSequences = false;
	private boolean exportCoordinates = false;

	public FindOrfsInFileTimeRunnable(GeneticCode geneticCode, int minLen, boolean translateTranscripts, List<Integer> listFrames,
			                      boolean exportOrfRegions, boolean exportMatchingSequences, boolean exportCoordinates,
			                      File[] fileInput, File fileOutputFolder) {
		this.geneticCode = geneticCode;
		this.minLen = minLen;
		this.translateTranscripts = translateTranscripts;
		this.fileInput = fileInput;
		this.fileOutputFolder = fileOutputFolder;
		this.listFrames = listFrames;
		this.exportOrfRegions = exportOrfRegions;
		this.exportMatchingSequences = exportMatchingSequences;
		this.exportCoordinates = exportCoordinates;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Total work equals the number of input files, matching the single worked(1) per file
		// below.
		monitor.beginTask("Find ORFs", fileInput.length);
		
		for(File fi : fileInput) {
			try {
				findORFsInFileTime(fi);
			} catch (IOException e) {
				e.printStackTrace();
				// An I/O failure stops the whole run at the failing file; files processed before
				// it keep their output.
				throw new InvocationTargetException(e);
			}
			monitor.worked(1);

			// Cancellation is checked only after a file finishes, so a file already being scanned
			// is completed first.
			if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
		}
		monitor.done();
	}

	private void findORFsInFileTime(File sequenceFile) throws IOException, InterruptedException {
		BufferedWriter writerRegion = null, writerFullSequence = null, writerCoordinates = null, writerTranslated = null;
		FastaFileSequenceReader reader = null;

		// Output names reuse the input's base name and extension with a suffix. For example, input
		// genes.fasta gives genes_coords.fasta, genes_orfs.fasta, genes_sequences.fasta and
		// genes_translated_orfs.fasta in fileOutputFolder, and existing files of those names are
		// overwritten.
		String inputFileBaseName = FilenameUtils.getBaseName(sequenceFile.getName());
		String inputFileExtension = FilenameUtils.getExtension(sequenceFile.getName());

		// The writers and the reader are opened inside the try, so those already open are closed
		// when a later one fails.
		try {
			if (exportCoordinates) {
				writerCoordinates = new BufferedWriter(
						new FileWriter(new File(fileOutputFolder, inputFileBaseName + "_coords" + "." + inputFileExtension)));
				// The column header is written once per coordinates file, before any rows from
				// exportRanges.
				initRangeFile(writerCoordinates);
			}
			if (exportOrfRegions) {
				writerRegion = new BufferedWriter(
						new FileWriter(new File(fileOutputFolder, inputFileBaseName + "_orfs" + "." + inputFileExtension)));
			}
			if (exportMatchingSequences) {
				writerFullSequence = new BufferedWriter(
						new FileWriter(new File(fileOutputFolder, inputFileBaseName + "_sequences" + "." + inputFileExtension)));

			}
			if (translateTranscripts) {
				writerTranslated = new BufferedWriter(
						new FileWriter(new File(fileOutputFolder, inputFileBaseName + "_translated_orfs" + "." + inputFileExtension)));
			}

			reader = new FastaFileSequenceReader(sequenceFile);

			FastaSequence seq;
			// readSequence returns null at end of file, which ends the loop; an empty input file
			// yields output files holding at most the coordinates header.
			while ((seq = reader.readSequence()) != null) {
				DNASequence dnaSeq = new DNASequence(seq.getSequence());
				// Sum of ORFs reported across all searched frames of this sequence; it only
				// decides whether the whole sequence is exported below.
				int countAnnotations = 0;

				if (listFrames.contains(1)) {
					List<List<Annotation>> listFrameAnnotations = geneticCode.findORFs(false, dnaSeq, 1, minLen, new NullProgressMonitor());
					// Plus-strand hits pass frame 1 with isReverseComplement false, so their
					// coordinates need no mapping back.
					countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, 1, false, writerCoordinates, writerRegion, writerTranslated);
				}
				if (listFrames.contains(2)) {
					List<List<Annotation>> listFrameAnnotations = geneticCode.findORFs(false, dnaSeq, 2, minLen, new NullProgressMonitor());
					countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, 2, false, writerCoordinates, writerRegion, writerTranslated);
				}
				if (listFrames.contains(3)) {
					List<List<Annotation>> listFrameAnnotations = geneticCode.findORFs(false, dnaSeq, 3, minLen, new NullProgressMonitor());
					countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, 3, false, writerCoordinates, writerRegion, writerTranslated);
				}
				
				if(listFrames.contains(-1) || listFrames.contains(-2) || listFrames.contains(-3)) {
					// The returned value is discarded, so the minus-frame searches rely on this
					// call turning dnaSeq itself into its reverse complement. The minus frames are
					// then searched as frames 1 to 3 of that sequence with isReverseComplement
					// true.
					dnaSeq.complement(new NullProgressMonitor()).reverse(new NullProgressMonitor());
					
					if (listFrames.contains(-1)) {
						List<List<Annotation>> listFrameAnnotations = geneticCode.findORFs(true, dnaSeq, 1, minLen, new NullProgressMonitor());
						countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, 1, true, writerCoordinates, writerRegion, writerTranslated);
					}

					if (listFrames.contains(-2)) {
						List<List<Annotation>> listFrameAnnotations = geneticCode.findORFs(true, dnaSeq, 2, minLen, new NullProgressMonitor());
						countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, 2, true, writerCoordinates, writerRegion, writerTranslated);
					}

					if (listFrames.contains(-3)) {
						List<List<Annotation>> listFrameAnnotations = geneticCode.findORFs(true, dnaSeq, 3, minLen, new NullProgressMonitor());
						countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, 3, true, writerCoordinates, writerRegion, writerTranslated);
					}
					
					// A second complement and reverse restores the original orientation, so
					// exportFullSequence below writes the sequence as read rather than its reverse
					// complement.
					dnaSeq.complement(new NullProgressMonitor()).reverse(new NullProgressMonitor());
				}

				// A sequence is written in full only when at least one frame reported an ORF; with
				// no hits it is left out of the sequences file.
				if (exportMatchingSequences && countAnnotations > 0) {
					exportFullSequence(seq.getName(), dnaSeq, writerFullSequence);
				}
			} // while ends

		} finally {
			// Each resource is closed only if it was opened, since an unset export flag or an
			// earlier failure leaves the others null.
			if (reader != null)
				reader.close();
			if (writerRegion != null)
				writerRegion.close();
			if (writerFullSequence != null)
				writerFullSequence.close();
			if (writerCoordinates != null)
				writerCoordinates.close();
			if (writerTranslated != null)
				writerTranslated.close();
		}

	}

	/**
	 * Writes the tab-separated header row; the trailing numbers are zero-based column indexes that
	 * match the field order written by exportRanges.
	 */
	private void initRangeFile(BufferedWriter writer) throws IOException {
		writer.append("sequence"); // 0
		writer.append("\t");
		writer.append("frame"); // 1
		writer.append("\t");
		writer.append("start"); // 2
		writer.append("\t");
		writer.append("end"); // 3
		writer.append("\t");
		writer.append("length"); // 4
		writer.append("\n");

	}

	/**
	 * Returns the size of the first inner list only, or 0 when findORFs gave null or an empty
	 * list, in which case nothing is exported for this frame. Coordinates and regions are each
	 * written only when their own flag is set.
	 */
	private int checkIfExportRangesAndCoords(String sequenceName, DNASequence dnaSeq, List<List<Annotation>> listFrameAnnotations,
			                                                                  int frame, boolean isReverseComplement, BufferedWriter writerCoordinates, 
			                                                                  BufferedWriter writerRegion, BufferedWriter writerTranslated) throws IOException {
		int countAnnotations = 0;

		if (listFrameAnnotations != null && listFrameAnnotations.size() != 0) {
			countAnnotations = listFrameAnnotations.get(0).size();
			if (exportCoordinates) {
				exportRanges(sequenceName, dnaSeq, listFrameAnnotations, frame, isReverseComplement, writerCoordinates);
				
			}
			if (exportOrfRegions) {
				exportRegions(sequenceName, dnaSeq, listFrameAnnotations, frame, isReverseComplement, writerRegion, writerTranslated);
			}
		}
		return countAnnotations;
	}

	/**
	 * Writes the sequence name as read, then the bases of dnaSeq, each on its own line.
	 */
	private void exportFullSequence(String sequenceName, DNASequence dna, BufferedWriter writer) throws IOException {
		writer.append(sequenceName);
		writer.append("\n");
		writer.append(dna.getSequenceStringBuilder());
		writer.append("\n");
	}

	/**
	 * Writes one row per annotation across all inner lists: name, signed frame, one-based start
	 * and end on the forward strand, and length.
	 */
	private void exportRanges(String sequenceName, DNASequence dnaSeq, List<List<Annotation>> listAnnotations, int frame, boolean isReverseComplement,
			                                                                                                        BufferedWriter writer) throws IOException {
		if (listAnnotations.size() == 0)
			return;

		if(isReverseComplement) {
			// Minus-strand rows show the frame as -1, -2 or -3, so they differ from plus-strand
			// rows in the frame column.
			frame = frame * -1;
		}

		for (List<Annotation> la : listAnnotations) {
			for (Annotation a : la) {

				// Every '>' is removed from the name, so the table holds bare sequence names.
				writer.append(sequenceName.replace(">", ""));
				writer.append("\t");
				String startPosition = normalizeStart(a.getRange().x, dnaSeq.getLength(), isReverseComplement);
				String endPosition = normalizeEnd(a.getRange().y, dnaSeq.getLength(), isReverseComplement);
				writer.append(String.valueOf(frame));
				writer.append("\t");
				writer.append(String.valueOf(startPosition));
				writer.append("\t");
				writer.append(String.valueOf(endPosition));
				writer.append("\t");
				// Three is added to the annotation's length, just as normalizeEnd adds three to
				// the end position.
				writer.append(String.valueOf(a.getLength() + 3));
				writer.append("\n");
			}
		}
	}
	
	

	/**
	 * Writes each annotation as a FASTA-style record: a header built from the sequence name,
	 * converted coordinates and strand, followed by the annotation's bases. With a translated
	 * writer, the same header is followed by the amino-acid translation of those bases.
	 */
	private void exportRegions(String seqName, DNASequence dnaSeq, List<List<Annotation>> listAnnotations, int frame, boolean isReverseComplement,
			                                                          BufferedWriter writer, BufferedWriter writerTranslated) throws IOException {
		if (listAnnotations.size() > 0) {
			for (List<Annotation> l2 : listAnnotations) {
				for (Annotation a : l2) {

					List<Annotation> ll = new ArrayList<Annotation>();
					// getAnnotationSubsequence takes a list, so each annotation is wrapped alone
					// to extract just its own bases.
					ll.add(a);

					String startPosition = normalizeStart(a.getRange().x, dnaSeq.getLength(), isReverseComplement);
					String endPosition = normalizeEnd(a.getRange().y, dnaSeq.getLength(), isReverseComplement);

					if (writer != null) {
						StringBuilder headerRegion = new StringBuilder();
						headerRegion.append(seqName);

						if (isReverseComplement) {
							headerRegion.append("(" + startPosition + "-" + endPosition + ")");

						} else {
							headerRegion.append("(" + startPosition + "-" + endPosition + ")");
						}

						// Here frame stays 1 to 3 and the strand is given as PLUS or MINUS. For
						// example, name seq1 with a minus-strand hit in frame 2 gives seq1(100-89)
						// [FRAME_2_MINUS].
						headerRegion.append(" [FRAME_" + frame + "_");
						if (!isReverseComplement) {
							headerRegion.append("PLUS");
						} else {
							headerRegion.append("MINUS");
						}
						headerRegion.append("]");

						writer.append(headerRegion);
						writer.append("\n");

						writer.append(dnaSeq.getAnnotationSubsequence(ll) );
						writer.append("\n");
						
						// Translations are written only inside the region branch, so the
						// translated file receives records only when region export is on.
						if(writerTranslated != null) {
							writerTranslated.append(headerRegion);
							writerTranslated.append("\n");
							
							writerTranslated.append(SequenceUtils.translateDNASequenceToAminoacid(dnaSeq.getAnnotationSubsequence(ll)));
							writerTranslated.append("\n");
						}
					}
				}
			}
		}
	}

	/**
	 * Turns a zero-based start into a one-based forward-strand position. On the reverse
	 * complement, index i corresponds to forward one-based position length - i; for example,
	 * length 100 and start 0 give 1 forward and 100 reverse.
	 */
	private String normalizeStart(int start, int length, boolean isReverseComplement) {
		int startPosition = start + 1;
		
		if (isReverseComplement) {
			startPosition = (length - start);
		}
		return String.valueOf(startPosition);
	}

	/**
	 * Gives the one-based forward-strand position of the base two after end: end + 3 on the plus
	 * strand and length - (end + 2) on the reverse complement. For example, length 100 and end 9
	 * give 12 forward and 89 reverse, so minus-strand ranges run from high to low.
	 */
	private String normalizeEnd(int end, int length, boolean isReverseComplement) {
		int endPosition = end + 3;
		
		if (isReverseComplement) {
			endPosition = (length - end - 2);
		}
		return String.valueOf(endPosition);
	}
	
	

	private List<List<Annotation>> findORFsInSequenceTime(String seqName, DNASequence dnaSeq, int frame, int minLen, 
			   				boolean isReverseComplement, BufferedWriter writerRegion, 
                          BufferedWriter writerFullSequence, BufferedWriter writerCoordinates, 
                          BufferedWriter writerTranslated) throws IOException {
		
		List<List<Annotation>> listAnnotations = geneticCode.findORFs(false, dnaSeq, frame, minLen, new NullProgressMonitor());
		if (listAnnotations.size() > 0) {
			for (List<Annotation> l2 : listAnnotations) {
				for (Annotation a : l2) {

					List<Annotation> ll = new ArrayList<Annotation>();
					ll.add(a);

					System.out.println("seqname: " + seqName + " frame: " + frame);
					System.out.println(a.getDescription() + ": " + a.humanReadableStart() + "-" + a.humanReadableEnd());
					System.out.println("--------------");

					int startPosition = a.getRange().x + 1;
					int endPosition = a.getRange().x + 1;

					if (isReverseComplement) {
						startPosition = (dnaSeq.getLength() - a.getRange().x);
						endPosition = (dnaSeq.getLength() - a.getRange().y - 2);
					}
					
					if (writerRegion != null) {
						StringBuilder headerRegion = new StringBuilder();
						headerRegion.append(seqName);
						
						if (isReverseComplement) {
							headerRegion.append("(" + startPosition + "-" + endPosition + ")");

						} else {
							headerRegion.append("(" + startPosition + "-" + endPosition + ")");

						}

						headerRegion.append(" [FRAME_" + frame + "_");
						if (!isReverseComplement) {
							headerRegion.append("PLUS");
						} else {
							headerRegion.append("MINUS");
						}
						headerRegion.append("]");

						writerRegion.append(headerRegion);
						writerRegion.append("\n");

						writerRegion.append(dnaSeq.getAnnotationSubsequence(ll) );
						writerRegion.append("\n");
						
						if(writerTranslated != null) {
							writerTranslated.append(headerRegion);
							writerTranslated.append("\n");
							
							writerTranslated.append(SequenceUtils.translateDNASequenceToAminoacid(dnaSeq.getAnnotationSubsequence(ll)));
							writerTranslated.append("\n");
						}

					}

				}
			}
		}
		

		return listAnnotations;
	}
}
