/*
 * Saves the sequence of the selected tab to a FASTA file the user picks. The tab kind decides
 * which save dialog opens and which sequence is stored in the shared bs field. The code then
 * branches on whether the chosen file exists. For an existing file, a confirm dialog chooses one
 * of three write modes, all working through one reader and writer pair. A missing file is created
 * and written directly. Each write runs in a forked ProgressMonitorDialog; worker errors come back
 * wrapped in InvocationTargetException and are shown in error dialogs. Success updates the status
 * line and clears the tab's changed flag.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.javabiotoolkit.io.FASTAWriter;
import com.calvetro.javabiotoolkit.text.LineSeparatorFormat;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.FileDialog;

public class FileSaveAsAction extends Action
{
	/**
	 * Main window whose selected tab supplies the sequence and file, and whose shell and status
	 * line the dialogs and messages use.
	 */
	private final TimeMainComposite callbackComposite;

	/**
	 * Sequence captured from the selected tab at the start of each run; the progress runnables
	 * read it through the outer instance when they execute on the worker thread.
	 */
	private BioSequence bs;

	public FileSaveAsAction(final TimeMainComposite mainComposite)
	{
		callbackComposite = mainComposite;
	}

	/**
	 * Runs this action.
	 */
	@Override
	public void run()
	{
		// Only tabs implementing ITimeTab can be saved; for any other control the action does
		// nothing.
		if (this.callbackComposite.getSelectedTabControl() instanceof ITimeTab)
		{
			FileDialog saveAsFileDialog = null;
			final ITimeTab selectedTabComposite = this.callbackComposite.getSelectedTabControl();

			// The tab kind picks both the sequence to save and the dialog variant, nucleic or
			// amino acid FASTA, seeded with the tab's current file and description.
			if (selectedTabComposite instanceof GeneticSequenceSashForm)
			{
				this.bs = ((GeneticSequenceSashForm) selectedTabComposite).getSequence();
				saveAsFileDialog = ConvenienceDialogs.saveAsNucleicAcidFasta(this.callbackComposite.getShell(),
						selectedTabComposite.getFile(), selectedTabComposite.getDescription());
			}

			else if (selectedTabComposite instanceof ProteinSequenceSashForm)
			{
				this.bs = ((ProteinSequenceSashForm) selectedTabComposite).getSequence();
				saveAsFileDialog = ConvenienceDialogs.saveAsAminoAcidFasta(this.callbackComposite.getShell(),
						selectedTabComposite.getFile(), selectedTabComposite.getDescription());
			}

			// open() blocks until the dialog closes and returns the chosen path, or null on
			// cancel, in which case nothing happens.
			final String fileName = saveAsFileDialog.open();

			if (fileName != null)
			{
				final File filePath = new File(fileName);

				// An existing file goes through the confirm dialog; a missing one is created and
				// written in the else branch.
				if (filePath.exists())
				{
					try
					{
						FASTAReader tempFastaReader = null;

						if (tempFastaReader == null)
						{
							// The reader opens the chosen file with the platform default charset
							// and line separator.
							tempFastaReader = new FASTAReader(filePath, Charset.defaultCharset(),
									LineSeparatorFormat.SYSTEM_DEFAULT, true);
						}

						// Copied to a final local so the anonymous runnables below can capture it,
						// since tempFastaReader is reassigned; the writer is built on this same
						// reader.
						final FASTAReader far = tempFastaReader;
						final FASTAWriter faw = new FASTAWriter(far);
						// The returned button index picks how the existing file is treated; 1, 2
						// and 3 have cases below.
						final int confirmButtonIndex = ConvenienceDialogs
								.confirmDialogFastaFileExists(this.callbackComposite.getShell(),
										selectedTabComposite.getDescription(), fileName).open();

						switch (confirmButtonIndex)
						{
							case 1:
								// Index 1 replaces the whole file by deleting it, recreating it
								// empty and appending the sequence. The tab takes the new path
								// first, whether or not the delete and create succeed.
								selectedTabComposite.setFile(filePath);

								// Both calls must return true; if either returns false, nothing is
								// written and no message is shown.
								if (filePath.delete() && filePath.createNewFile())
								{
									final ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(
											this.callbackComposite.getShell());

									final IRunnableWithProgress runnable = new IRunnableWithProgress()
									{
										@Override
										public void run(final IProgressMonitor progressMonitor)
												throws InvocationTargetException
										{
											try
											{
												// Work is the characters written plus that count
												// scaled by the encoder's average bytes per
												// character. Example: a 10-character description and
												// 90 residues with an average of 1.0 give 100 + 100
												// = 200 units.
												progressMonitor.beginTask(
														"Saving file...",
														FileSaveAsAction.this.bs.getDescription().length()
																+ FileSaveAsAction.this.bs.getLength()
																+ (int) ((FileSaveAsAction.this.bs.getDescription()
																		.length() + FileSaveAsAction.this.bs
																		.getLength()) * far.charset().newEncoder()
																		.averageBytesPerChar()));
												far.parse(true);
												faw.append(FileSaveAsAction.this.bs, progressMonitor);
												progressMonitor.done();
											} catch (final FastaWriterIllegalWrapException exception)
											{
												throw new InvocationTargetException(exception);
											} catch (final FileNotFoundException exception)
											{
												throw new InvocationTargetException(exception);
											} catch (final IOException exception)
											{
												throw new InvocationTargetException(exception);
											} catch (final SequenceTooLongException exception)
											{
												throw new InvocationTargetException(exception);
											} catch (final InvalidSequenceCharacterException exception)
											{
												throw new InvocationTargetException(exception);
											}
										}
									};

									// fork=true runs the runnable on a worker thread while the
									// dialog keeps the UI responsive, and cancelable=true gives it
									// a Cancel button. The call returns when the runnable ends; an
									// exception it threw arrives here as InvocationTargetException
									// and skips the status update, so the tab stays marked
									// changed.
									progressMonitor.run(true, true, runnable);

									// Reached only after the write finished without error, so the
									// status line and the cleared changed flag match the saved
									// file.
									this.callbackComposite.setStatusMessage(new StringBuilder(
											"Sequence saved to ").append(far.filePath()).toString());
									((BioSequenceSashForm) selectedTabComposite).setChanged(false);
								}

								break;

							case 2:
								// Index 2 appends the sequence to the end of the existing file
								// without parsing it first.
								selectedTabComposite.setFile(filePath);

								final ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(
										this.callbackComposite.getShell());

								final IRunnableWithProgress runnable = new IRunnableWithProgress()
								{
									@Override
									public void run(final IProgressMonitor progressMonitor)
											throws InvocationTargetException
									{
										try
										{
											// Progress counts only the characters written.
											// Example: a 10-character description and 90 residues
											// give 100 units.
											progressMonitor.beginTask("Saving file...",
													FileSaveAsAction.this.bs.getDescription().length()
															+ FileSaveAsAction.this.bs.getLength());
											faw.append(FileSaveAsAction.this.bs, progressMonitor);
											progressMonitor.done();
										} catch (final FastaWriterIllegalWrapException exception)
										{
											throw new InvocationTargetException(exception);
										} catch (final FileNotFoundException exception)
										{
											throw new InvocationTargetException(exception);
										} catch (final IOException exception)
										{
											throw new InvocationTargetException(exception);
										} catch (final SequenceTooLongException exception)
										{
											throw new InvocationTargetException(exception);
										} catch (final InvalidSequenceCharacterException exception)
										{
											throw new InvocationTargetException(exception);
										}
									}
								};

								progressMonitor.run(true, true, runnable);

								this.callbackComposite.setStatusMessage(new StringBuilder("Sequence saved to ")
										.append(far.filePath()).toString());
								((BioSequenceSashForm) selectedTabComposite).setChanged(false);

								break;

							case 3:
								// Index 3 parses the existing file with progress reported, then
								// has the writer replace its content with the sequence. It is the
								// only runnable that also handles the not-parsed and
								// multiple-sequence exceptions.
								selectedTabComposite.setFile(filePath);

								final ProgressMonitorDialog progressMonitor1 = new ProgressMonitorDialog(
										this.callbackComposite.getShell());

								final IRunnableWithProgress runnable1 = new IRunnableWithProgress()
								{
									@Override
									public void run(final IProgressMonitor progressMonitor)
											throws InvocationTargetException
									{
										try
										{
											// Work: file length * 4 to read plus
											// sequence length + sequence
											// description to write
											progressMonitor.beginTask(
													"Saving file...",
													(int) far.filePath().length() * 4
															+ FileSaveAsAction.this.bs.getDescription().length()
															+ FileSaveAsAction.this.bs.getLength());
											// The long file length is cast to int before the
											// multiplication by 4. Example: a 1,000-byte file, a
											// 10-character description and 90 residues give 4,000
											// + 10 + 90 = 4,100 units.
											far.parse(false, progressMonitor);
											faw.replace(FileSaveAsAction.this.bs, progressMonitor);
											progressMonitor.done();
										} catch (final FastaWriterIllegalWrapException exception)
										{
											throw new InvocationTargetException(exception);
										} catch (final FileNotFoundException exception)
										{
											throw new InvocationTargetException(exception);
										} catch (final IOException exception)
										{
											throw new InvocationTargetException(exception);
										} catch (final FastaReaderNotParsedException exception)
										{
											throw new InvocationTargetException(exception);
										} catch (final FastaWriterMultipleSequenceException exception)
										{
											throw new InvocationTargetException(exception);
										} catch (final SequenceTooLongException exception)
										{
											throw new InvocationTargetException(exception);
										} catch (final InvalidSequenceCharacterException exception)
										{
											throw new InvocationTargetException(exception);
										}
									}
								};

								progressMonitor1.run(true, true, runnable1);

								this.callbackComposite.setStatusMessage(new StringBuilder("Sequence saved to ")
										.append(far.filePath()).toString());
								((BioSequenceSashForm) selectedTabComposite).setChanged(false);

								break;

							// Any other index leaves both the file and the tab unchanged.
							default:
								break;
						}
					} catch (final FileNotFoundException exception)
					{
						// These handlers cover exceptions raised on the UI thread, such as those
						// from reader construction or the delete and create calls. Exceptions
						// thrown in a worker arrive wrapped and go to the
						// InvocationTargetException branch.
						MessageDialog
								.openError(
										this.callbackComposite.getShell(),
										"Error: File not found",
										new StringBuilder(
												"The specified file could not be found. Make sure the file was not removed while TIME was reading it.\n")
												.append(exception.getMessage()).toString());
					} catch (final IOException exception)
					{
						MessageDialog
								.openError(
										this.callbackComposite.getShell(),
										"Error: Input/Output",
										new StringBuilder(
												"There was an input/output error while reading the file. Make sure that no other program is writing to the file while TIME opens it.\n")
												.append(exception.getMessage()).toString());
					} catch (final FastaReaderNotParsedException exception)
					{
						MessageDialog.openError(this.callbackComposite.getShell(), "Error: Reading FASTA file",
								new StringBuilder("The FASTA file has not been parsed.\n")
										.append(exception.getMessage()).toString());
					} catch (final InterruptedException exception)
					{
					} catch (final InvocationTargetException exception)
					{
						// The title carries the cause's toString; the body carries the wrapper
						// message and the cause's stack trace.
						MessageDialog.openError(this.callbackComposite.getShell(), new StringBuilder("Error: ")
								.append(exception.getCause()).toString(), new StringBuilder(
								String.valueOf(exception.getMessage())).append("\n")
								.append(Arrays.toString(exception.getCause().getStackTrace())).toString());
					}
				} else
				{
					try
					{
						// createNewFile returns false if the file appeared after the exists()
						// check; in that case nothing is written and no message is shown.
						if (filePath.createNewFile())
						{
							selectedTabComposite.setFile(filePath);

							// The reader is built on the new empty file, and the writer is created
							// from it inside the worker.
							final FASTAReader newFastaReader = new FASTAReader(filePath);

							final ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(
									this.callbackComposite.getShell());

							final IRunnableWithProgress runnable = new IRunnableWithProgress()
							{
								@Override
								public void run(final IProgressMonitor progressMonitor)
										throws InvocationTargetException
								{
									try
									{
										progressMonitor.beginTask(
												"Saving to new file...",
												FileSaveAsAction.this.bs.getDescription().length()
														+ FileSaveAsAction.this.bs.getLength());

										final FASTAWriter faw = new FASTAWriter(newFastaReader);
										// Wrap width 72 is passed explicitly here, whereas the
										// existing-file paths call the two-argument append.
										faw.append(FileSaveAsAction.this.bs, 72, progressMonitor);

										progressMonitor.done();
									} catch (final IOException exception)
									{
										throw new InvocationTargetException(exception);
									} catch (final SequenceTooLongException exception)
									{
										throw new InvocationTargetException(exception);
									} catch (final InvalidSequenceCharacterException exception)
									{
										throw new InvocationTargetException(exception);
									}
								}
							};

							progressMonitor.run(true, true, runnable);

							this.callbackComposite.setStatusMessage(new StringBuilder("Sequence saved to ")
									.append(filePath).toString());
							((BioSequenceSashForm) selectedTabComposite).setChanged(false);
						}
					} catch (final IOException exception)
					{
						// Removes the file this branch created, so a failed save leaves no empty
						// file behind; if creation itself failed, delete just returns false.
						filePath.delete();

						MessageDialog.openError(this.callbackComposite.getShell(), "Error: Write error",
								"Unable to create file.");
					} catch (final InvocationTargetException | InterruptedException exception)
					{
						// The same cleanup applies to a failed or interrupted write, removing the
						// partly written file.
						filePath.delete();

						// An interrupted save has no cause, so its own stack trace is shown.
						MessageDialog.openError(this.callbackComposite.getShell(), new StringBuilder("Error: ")
								.append(exception.getCause()).toString(), new StringBuilder(
								String.valueOf(exception.getMessage())).append("\n")
								.append(Arrays.toString((exception.getCause() != null ? exception.getCause() : exception).getStackTrace())).toString());
					}
				}
			}
		}
	}
}
