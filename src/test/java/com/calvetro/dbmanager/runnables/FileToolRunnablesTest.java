/*
 * Runs each FASTA file tool on a small input and compares the file it writes with the expected
 * text. Every test writes the input into a JUnit temporary folder before it runs. The tool is then
 * run synchronously with a NullProgressMonitor, and its output is read back from that same folder
 * by the name the tool derives from "genes" plus a suffix. Several tools reuse one output name, so
 * an assertion reads the file only right after its own run.
 */
package com.calvetro.dbmanager.runnables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.javabiotoolkit.GeneticCode;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileToolRunnablesTest {

	/**
	 * A fresh folder for each test, so output names can repeat across tests without clashing.
	 */
	@TempDir
	Path dir;
	/**
	 * A single input file; the runnables take an array, so one-element arrays stand for one file.
	 */
	File[] genes;

	@BeforeEach
	void input() throws Exception {
		// Three records: "b gene" has 14 bases split over two lines and mixes cases, "a gene" has
		// 6 and "c" has 10, four of them N. Lengths 14, 6 and 10 give the total of 30 that the
		// metrics check.
		genes = new File[] { Files.writeString(dir.resolve("genes.fa"),
				">b gene\nACGTTacgta\nCCGG\n>a gene\nATGCCC\n>c\nNNNNAAAAAA\n").toFile() };
	}

	/**
	 * Exceptions from run, including InvocationTargetException, reach the caller unchanged. A null
	 * name skips the read when a tool writes no file.
	 */
	private String run(IRunnableWithProgress runnable, String output) throws Exception {
		runnable.run(new NullProgressMonitor());
		return output == null ? null : Files.readString(dir.resolve(output));
	}

	@Test
	void orientationAndGeometry() throws Exception {
		// Case and N survive per position: ACGTTacgtaCCGG complements to TGCAAtgcatGGCC and
		// reverses to CCGGtacgtAACGT. The two input lines come out as one.
		assertEquals(">b gene\nCCGGtacgtAACGT\n>a gene\nGGGCAT\n>c\nTTTTTTNNNN\n",
				run(new OrientationRunnable(genes, null, OrientationRunnable.REVERSE_COMPLEMENT), "genes_revcomp.fa"));
		assertEquals(">b gene\nGGCCatgcaTTGCA\n>a gene\nCCCGTA\n>c\nAAAAAANNNN\n",
				run(new OrientationRunnable(genes, null, OrientationRunnable.REVERSE), "genes_reverse.fa"));
		assertEquals(">b gene\nACGUUacguaCCGG\n>a gene\nAUGCCC\n>c\nNNNNAAAAAA\n",
				run(new GeometryRunnable(genes, null, true), "genes_rna.fa"));
		// The transcribed output becomes the next input, so the complement must pair A with U
		// here.
		File[] rna = { dir.resolve("genes_rna.fa").toFile() };
		assertEquals(">b gene\nUGCAAugcauGGCC\n>a gene\nUACGGG\n>c\nNNNNUUUUUU\n",
				run(new OrientationRunnable(rna, null, OrientationRunnable.COMPLEMENT), "genes_rna_complement.fa"));
	}

	@Test
	void sortAndSplits() throws Exception {
		assertEquals(">a gene\nATGCCC\n>b gene\nACGTTacgtaCCGG\n>c\nNNNNAAAAAA\n",
				run(new SortRunnable(genes, null, SortRunnable.BY_NAME), "genes_sorted.fa"));
		// Same output name as the sort by name; this run overwrites it. Lengths come out 14, 10,
		// 6.
		assertEquals(">b gene\nACGTTacgtaCCGG\n>c\nNNNNAAAAAA\n>a gene\nATGCCC\n",
				run(new SortRunnable(genes, null, SortRunnable.BY_LENGTH_DESCENDING), "genes_sorted.fa"));
		// The result keeps file order, not list order. " a gene" still selects "a gene", and the
		// blank name selects nothing.
		assertEquals(">a gene\nATGCCC\n>c\nNNNNAAAAAA\n",
				run(new SplitBySequenceNamesRunnable(genes, null, List.of("c", " a gene", "")), "genes_selected.fa"));
		// Records left unselected go to a second file.
		assertEquals(">b gene\nACGTTacgtaCCGG\n", Files.readString(dir.resolve("genes_rest.fa")));
		// Three records in blocks of two give two files; the second holds only "c".
		SplitByBlocksRunnable blocks = new SplitByBlocksRunnable(genes, dir.toFile(), 2);
		assertEquals(">c\nNNNNAAAAAA\n", run(blocks, "genes_block2.fa"));
		assertEquals(2, blocks.getOutputFiles().size());
		// Both bounds are inclusive: 6 and 10 pass, 14 does not.
		assertEquals(">a gene\nATGCCC\n>c\nNNNNAAAAAA\n",
				run(new FilterBySequenceLengthRunnable(genes, null, 6, 10), "genes_length.fa"));
		// Whole chunks only: 14 bases give three chunks with 2 dropped, 6 give one and 10 give
		// two. Each chunk's name gets _1, _2 and so on.
		assertEquals(">b gene_1\nACGT\n>b gene_2\nTacg\n>b gene_3\ntaCC\n>a gene_1\nATGC\n>c_1\nNNNN\n>c_2\nAAAA\n",
				run(new SubsequencesOfSizeNRunnable(genes, null, 4), "genes_size4.fa"));
		// Without a '>' line the file has no record, and the sort fails instead of writing an
		// empty file.
		File empty = Files.writeString(dir.resolve("empty.fa"), "no record\n").toFile();
		InvocationTargetException e = assertThrows(InvocationTargetException.class,
				() -> run(new SortRunnable(new File[] { empty }, null, SortRunnable.BY_NAME), null));
		assertTrue(e.getMessage().contains("no FASTA record"));
	}

	@Test
	void translatesInTheChosenFrame() throws Exception {
		// Frame 1 reads ACG TTa cgt aCC as TLRT and drops the last two bases. Codons with N give
		// X, so c becomes XXK.
		assertEquals(">b gene\nTLRT\n>a gene\nMP\n>c\nXXK\n",
				run(new TranslateToProteinsRunnable(genes, null, GeneticCode.standardGeneticCode(), 1), "genes_aa.fa"));
		// Frame -1 reads the reverse complement: CCGGtacgtAACGT gives CCG GTA CGT AAC = PVRN, and
		// GGGCAT gives GH.
		assertEquals(">b gene\nPVRN\n>a gene\nGH\n>c\nFFX\n",
				run(new TranslateToProteinsRunnable(genes, null, GeneticCode.standardGeneticCode(), -1), "genes_aa.fa"));
	}

	@Test
	void sizesAndMetrics() throws Exception {
		InferSequenceSizesRunnable sizes = new InferSequenceSizesRunnable(genes, null);
		assertEquals("b gene\t14\na gene\t6\nc\t10\n", run(sizes, "genes_sizes.txt"));
		// Metrics are keyed by input file. The mean is 30 / 3 = 10.
		assertTrue(sizes.getMetrics().get(genes[0]).report(false).startsWith(
				"Sequences: 3\nTotal length: 30\nMinimum length: 6\nMaximum length: 14\nMean length: 10\n"));
		OverallMetricsRunnable metrics = new OverallMetricsRunnable(genes);
		run(metrics, null);
		// N50: sorted lengths 14, 10, 6 reach half of 30 only at 10. Counting case-insensitively
		// gives C 7 + G 5 = 12 of 30, which is 40 %.
		assertTrue(metrics.getMetrics().get(genes[0]).report(true)
				.endsWith("N50: 10\nGC: 40 %\nA: 10\nC: 7\nG: 5\nT/U: 4\nN: 4\nOther: 0\n"));
	}

	@Test
	void curationRemovesOrMasksAtThePercentage() throws Exception {
		// c is four N in ten bases, exactly 40 %, and is removed. The limit is inclusive.
		assertEquals(">b gene\nACGTTacgtaCCGG\n>a gene\nATGCCC\n",
				run(new CurationMaskRunnable(genes, null, "n", 40, false), "genes_curated.fa"));
		// With masking on, the matched record is kept at its length but every residue becomes N.
		// Here only "b gene" is masked.
		assertEquals(">b gene\nNNNNNNNNNNNNNN\n>a gene\nATGCCC\n>c\nNNNNAAAAAA\n",
				run(new CurationMaskRunnable(genes, null, "", 35, true), "genes_curated.fa"));
	}

	@Test
	void joinsMatchingRecordsOfAllFiles() throws Exception {
		// z gene matches the pattern but its 2 bases fall below the 5 to 20 range. "c" does not
		// match "gene|y".
		File other = Files.writeString(dir.resolve("other.fa"), ">z gene\nAC\n>y\nACGTAC\n").toFile();
		File joined = dir.resolve("joined.fa").toFile();
		// Records are kept in input order across both files, the first file's records first.
		assertEquals(">b gene\nACGTTacgtaCCGG\n>a gene\nATGCCC\n>y\nACGTAC\n",
				run(new JoinSequencesRunnable(new File[] { genes[0], other }, joined, "gene|y", true, 5, 20), "joined.fa"));
	}

	@Test
	void findsMotifsAndExportsThem() throws Exception {
		// "ccg" also matches uppercase residues. A{4} is used as a regular expression.
		FindMotifsRunnable find = new FindMotifsRunnable(genes, dir.toFile(), Arrays.asList("ccg", "A{4}"), true, false,
				DBManagerEditor.MOTIF_EXPORT_REPORT);
		// Positions are 1-based and inclusive. Overlapping hits all count: AAAAAA at 5-10 gives
		// 5-8, 6-9 and 7-10.
		assertEquals("sequence\tmotif\tstart\tend\nb gene\tccg\t11\t13\nc\tA{4}\t5\t8\nc\tA{4}\t6\t9\nc\tA{4}\t7\t10\n",
				run(find, "genes_motifs_report.txt"));
		// Only records with hits become keys, in file order.
		assertEquals(List.of("b gene", "c"), List.copyOf(find.getFileMotifRanges().keySet()));
		// FULL copies each record that has a hit, whole.
		assertEquals(">b gene\nACGTTacgtaCCGG\n>c\nNNNNAAAAAA\n", run(new ExportSequencesRunnable(genes[0],
				find.getFileMotifRanges(), dir.resolve("full.fa").toFile(), DBManagerEditor.MOTIF_EXPORT_FULL), "full.fa"));
		// TRIM writes each hit as its own record, headed by name, motif and range.
		assertTrue(run(new ExportSequencesRunnable(genes[0], find.getFileMotifRanges(), dir.resolve("trim.fa").toFile(),
				DBManagerEditor.MOTIF_EXPORT_TRIM), "trim.fa").startsWith(">b gene ccg 11-13\nCCG\n>c A{4} 5-8\nAAAA\n"));
	}
}
