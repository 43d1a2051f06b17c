/*
 * Reads and writes FASTA files in a temporary folder. The reader must be parsed before its records
 * can be read. Once parsed, it gives records in file order and works out which alphabet fits them
 * all, DNA first, then RNA, then protein. The writer, built over a reader, appends records with a
 * line wrap or replaces the one record that has a given description, rewriting the file.
 */
package com.calvetro.javabiotoolkit.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FASTAReaderWriterTest {

	@TempDir
	Path dir;

	private File write(String name, String text) throws IOException {
		return Files.writeString(dir.resolve(name), text).toFile();
	}

	private static String read(File f) throws IOException {
		// The writer may end lines with the platform separator, so output is brought back to "\n"
		// before comparing.
		return Files.readString(f.toPath()).replace(System.lineSeparator(), "\n");
	}

	private static final NullProgressMonitor PM = new NullProgressMonitor();

	@Test
	void readsRecordsOfEveryKindInFileOrder() throws IOException {
		// Text before the first '>' is skipped. Blank lines and CRLF endings are dropped, and the
		// two DNA lines join into 9 bases.
		File f = write("mixed.fa", "ignored preamble\n>dna one\nACGTAC\nGTT\n\n>rna two\r\nACGUU\r\n>prot three\nMKWV*\n");
		FASTAReader far = new FASTAReader(f);
		assertThrows(FastaReaderNotParsedException.class, far::getFastaRecords);
		far.parse(true, PM);
		assertEquals(3, far.getFastaRecords().size());
		assertEquals("rna two", far.getFastaRecords().get(1).getDescriptionSB().toString());
		assertEquals("prot three", far.getFastaRecords().get(2).retrieveDescriptionSB().toString());
		assertEquals(9, far.getFastaRecords().get(0).length());
		assertEquals(5, far.getFastaRecords().get(1).length());
		// Together the records fit only the protein alphabet.
		assertFalse(far.isDnaFile());
		assertFalse(far.isRnaFile());
		assertTrue(far.isProteinFile());
		// The next* readers share one position: each returns the following record in its own
		// alphabet, and after the last record they return null.
		assertEquals("ACGTACGTT", far.nextDnaSequence(false).toString());
		assertEquals("ACGUU", far.nextRnaSequence(false).toString());
		assertEquals("MKWV*", far.nextProteinSequence().toString());
		assertNull(far.nextProteinSequence());
		// Reads by index ignore that position.
		assertEquals("ACGUU", far.getRnaSequence(1).toString());
		assertEquals("dna one", far.getDnaSequence(0).getDescription());
	}

	@Test
	void detectsDnaBeforeRnaBeforeProtein() throws IOException {
		// Lowercase and n still count as DNA.
		FASTAReader dna = new FASTAReader(write("d.fa", ">d\nacgn\n"));
		dna.parse();
		assertTrue(dna.isDnaFile());
		assertTrue(dna.getSequence(0) instanceof DNASequence);
		FASTAReader rna = new FASTAReader(write("r.fa", ">r\nACGU\n"));
		rna.parse();
		assertFalse(rna.isDnaFile());
		assertTrue(rna.isRnaFile());
		// The digit fits no alphabet, and forcing the record into DNA throws.
		FASTAReader unknown = new FASTAReader(write("x.fa", ">x\nAC9T\n"));
		unknown.parse();
		assertFalse(unknown.isDnaFile() || unknown.isRnaFile() || unknown.isProteinFile());
		assertThrows(InvalidSequenceCharacterException.class, () -> unknown.getDnaSequence(0));
	}

	@Test
	void fileWithoutRecordsParsesToAnEmptyList() throws IOException {
		// No '>' line parses to an empty list rather than an error.
		FASTAReader far = new FASTAReader(write("empty.fa", "no header here\n"));
		far.parse(true, PM);
		assertTrue(far.getFastaRecords().isEmpty());
		assertFalse(far.isDnaFile() || far.isRnaFile() || far.isProteinFile());
	}

	@Test
	void appendsWithDefaultAndGivenWrap() throws IOException {
		// The file has no final newline, so append must add one before the new header.
		File f = write("out.fa", ">old\nAC");
		FASTAWriter faw = new FASTAWriter(new FASTAReader(f));
		// 70 bases: the default wrap of 60 splits them 60 + 10.
		String seventy = "ACGT".repeat(17) + "AC";
		faw.append(new DNASequence("long", NucleotideSequenceDirectionality.C5_C3, seventy), PM);
		// With a wrap of 3, ACGTACG becomes ACG, TAC and G.
		faw.append(new DNASequence("short", NucleotideSequenceDirectionality.C5_C3, "ACGTACG"), 3, PM);
		assertEquals(">old\nAC\n>long\n" + seventy.substring(0, 60) + "\n" + seventy.substring(60) + "\n>short\nACG\nTAC\nG\n",
				read(f));
		assertThrows(FastaWriterIllegalWrapException.class, () -> faw.append(new DNASequence("A"), 0, PM));
	}

	@Test
	void replacesTheRecordWithTheSameDescription() throws IOException {
		// The "b" record spans two lines, and all of it is replaced while the records around it
		// stay the same.
		File f = write("rep.fa", ">a\nAAAA\n>b\nCCCC\nCC\n>c\nGGG\n");
		FASTAReader far = new FASTAReader(f);
		far.parse(false, PM);
		new FASTAWriter(far).replace(new DNASequence("b", NucleotideSequenceDirectionality.C5_C3, "TT"), PM);
		assertEquals(">a\nAAAA\n>b\nTT\n>c\nGGG\n", read(f));
	}

	@Test
	void replaceRefusesWhenTwoRecordsMatch() throws IOException {
		// Two records share "a", so replace throws with the count and leaves the file unchanged.
		File f = write("dup.fa", ">a\nAAAA\n>a\nCCCC\n");
		FASTAReader far = new FASTAReader(f);
		far.parse(false, PM);
		FastaWriterMultipleSequenceException e = assertThrows(FastaWriterMultipleSequenceException.class,
				() -> new FASTAWriter(far).replace(new DNASequence("a", NucleotideSequenceDirectionality.C5_C3, "T"), PM));
		assertTrue(e.getMessage().contains("2 records"));
		assertEquals(">a\nAAAA\n>a\nCCCC\n", read(f));
	}
}
