/*
 * Prints the sequence shown in the selected tab. The printer job starts first; margins, usable
 * width and lines per page are then derived from the printer DPI, its trim and the JFace text font
 * recreated on the printer. A fresh view of the sequence is built at the printable line width,
 * copying the screen view's strand and frame toggles for genetic tabs, and its lines are drawn
 * page by page. If the tab is neither sequence kind, the job ends with no pages. The GC, font and
 * printer are disposed at the end.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.javabiotoolkit.views.ProteinSequenceView;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

public class PrintAction extends Action
{
	/**
	 * Main window that supplies the shell for the print dialog and the selected tab to print.
	 */
	private TimeMainComposite callbackComposite;

	public PrintAction(final TimeMainComposite mainComposite)
	{
		this.callbackComposite = mainComposite;
	}

	/**
	 * Runs this action.
	 */
	@Override
	public void run()
	{
		final PrintDialog printDialog = new PrintDialog(this.callbackComposite.getShell(), SWT.NONE);
		printDialog.setText("Print");

		// A null result means the user cancelled, so no printer, font or GC is created.
		final PrinterData printerData = printDialog.open();

		if (printerData != null)
		{
			final Printer printer = new Printer(printerData);

			printer.startJob("PrintJob");

			final Rectangle bounds = printer.getBounds();
			final Rectangle clientArea = printer.getClientArea();
			final Rectangle trim = printer.computeTrim(0, 0, 0, 0);
			final Point dpi = printer.getDPI();
			// One inch (dpi.x pixels) from the paper edge: the trim origin is the negative offset of
			// the printable area from that edge.
			final int leftMargin = dpi.x + trim.x;
			final int topMargin = dpi.y + trim.y;
			// Printable width is the client area less the trim, the left margin and half an inch
			// on the right. Example: client 5000, trim width 100, left margin 550 and dpi 600 give
			// 5000 - 100 - 550 - 300 = 4050 pixels.
			final int width = clientArea.width - trim.width - leftMargin - (dpi.x / 2);
			final FontRegistry fontRegistry = JFaceResources.getFontRegistry();
			// The first FontData of the JFace text font is recreated on the printer, since a font
			// must belong to the device it draws on.
			final FontData fd = fontRegistry.get(JFaceResources.TEXT_FONT).getFontData()[0];
			final Font fixedWidthFont = new Font(printer, fd);
			final GC gc = new GC(printer);
			gc.setFont(fixedWidthFont);

			// Exact maximum; reduced below to leave a margin
			final int tempMaxCharsPerLine = width / gc.getFontMetrics().getAverageCharWidth();
			// Example: if 100 characters fit, 100 - 10 - 1 = 89 are used; the print views below
			// wrap their lines at this count.
			final int maxCharsPerLine = tempMaxCharsPerLine - (tempMaxCharsPerLine / 10) - 1;
			final int lineSpacing = gc.getFontMetrics().getHeight() / 2;
			// Lines per page use the full page height with a step of font height plus half of it.
			// Example: height 40 gives a step of 60, so 6600 pixels hold 110 lines.
			final int linesPerPage = bounds.height / (gc.getFontMetrics().getHeight() + lineSpacing);

			if (this.callbackComposite.getSelectedTabControl() instanceof GeneticSequenceSashForm)
			{
				final GeneticSequenceSashForm gsf = (GeneticSequenceSashForm) this.callbackComposite
						.getSelectedTabControl();
				final GeneticSequenceView gsv = (GeneticSequenceView) gsf.getView();

				// GeneticSequenceView - Print specific parameter
				final GeneticSequenceView gsvPrint = new GeneticSequenceView(gsf.getSequence(), gsf.getGeneticCode(),
						maxCharsPerLine, new NullProgressMonitor());
				gsvPrint.setFrameF3Enabled(gsv.isFrameF3Enabled());
				gsvPrint.setFrameF2Enabled(gsv.isFrameF2Enabled());
				gsvPrint.setFrameF1Enabled(gsv.isFrameF1Enabled());
				gsvPrint.setRnaForwardEnabled(gsv.isRnaForwardEnabled());
				gsvPrint.setDnaDirectEnabled(gsv.isDnaForwardEnabled());
				gsvPrint.setDnaComplementEnabled(gsv.isDnaComplementEnabled());
				gsvPrint.setRnaComplementEnabled(gsv.isRnaComplementEnabled());
				gsvPrint.setFrameR1Enabled(gsv.isFrameR1Enabled());
				gsvPrint.setFrameR2Enabled(gsv.isFrameR2Enabled());
				gsvPrint.setFrameR3Enabled(gsv.isFrameR3Enabled());
				gsvPrint.updateView(gsf.getSequence(), gsf.getGeneticCode(), new NullProgressMonitor());

				// Example: 130 lines at 50 per page gives 3 pages, the last holding 130 - 100 = 30
				// lines; 100 lines give 2 full pages.
				final int pageCount = (gsvPrint.getLineCount() + linesPerPage - 1) / linesPerPage;

				for (int i = 0; i < pageCount; i++)
				{
					int thisPageLines = linesPerPage;
					printer.startPage();

					// On last page print remaining lines (<= linesPerPage)
					if (i == (pageCount - 1))
					{
						thisPageLines = gsvPrint.getLineCount() - (i * linesPerPage);
					}

					for (int j = 0; j < thisPageLines; j++)
					{
						final String printText = gsvPrint.getLine((i * linesPerPage) + j);
						// Each line steps down by the font height only; lineSpacing is added once,
						// as an offset below the top margin.
						gc.drawString(printText, leftMargin, topMargin + (j * gc.getFontMetrics().getHeight())
								+ lineSpacing);
					}
					printer.endPage();
				}

			} else if (this.callbackComposite.getSelectedTabControl() instanceof ProteinSequenceSashForm)
			{
				final ProteinSequenceSashForm psf = (ProteinSequenceSashForm) this.callbackComposite
						.getSelectedTabControl();

				// ProteinSequenceView - Print specific parameter
				final ProteinSequenceView psvPrint = new ProteinSequenceView(psf.getSequence(), maxCharsPerLine);
				// Builds the view's lines before they are counted; zero lines give zero pages and
				// an empty job.
				psvPrint.updateAndTextSet();

				final int pageCount = (psvPrint.getLineCount() + linesPerPage - 1) / linesPerPage;

				for (int i = 0; i < pageCount; i++)
				{
					int thisPageLines = linesPerPage;
					printer.startPage();

					// On last page print remaining lines (<= linesPerPage)
					if (i == (pageCount - 1))
					{
						thisPageLines = psvPrint.getLineCount() - (i * linesPerPage);
					}

					for (int j = 0; j < thisPageLines; j++)
					{
						final String printText = psvPrint.getLine((i * linesPerPage) + j);
						gc.drawString(printText, leftMargin, topMargin + (j * gc.getFontMetrics().getHeight())
								+ lineSpacing);
					}
					printer.endPage();
				}
			}

			// The GC and the font depend on the printer, so they are disposed before the printer is.
			gc.dispose();
			fixedWidthFont.dispose();
			// endJob finishes the printed pages, and the printer is disposed only after that.
			printer.endJob();
			printer.dispose();
		}
	}
}
