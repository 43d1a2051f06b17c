/*
 * Builds a composite showing one image of all checked annotation rows over the whole sequence,
 * from position 0 to its length, inside a scrolled area. The image is drawn in the constructor
 * under a progress dialog and put on a label that is the scrolled content. The main composite's
 * keyboard shortcuts are forwarded to the label. The composite owns the image and disposes it with
 * itself.
 */
package com.calvetro.time.annotations_composite.maps;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.annotations_composite.ExtendedAnnotationList;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A scrollable linear map of the checked annotations over the whole sequence, drawn by
 * LinearSimpleMotifsMapImageFactory. The map is drawn on the UI thread under a progress dialog
 * that can cancel it; a cancelled map stays empty.
 */
public class MotifsMapComposite extends Composite {
	/**
	 * Set from inside the progress runnable and read afterwards, so it must be a field rather than
	 * a local; null when drawing did not finish.
	 */
	private Image mapImage;

	public MotifsMapComposite(Composite parent, TimeMainComposite callbackComposite, int style,
			final List<ExtendedAnnotationList> annotations, final BioSequence bs) {
		super(parent, style);
		setLayout(new FillLayout());
		ScrolledComposite scrolledComposite = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		final Label mapLabel = new Label(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(mapLabel);
		try {
			// fork false runs the drawing on the UI thread, which the Display-bound image factory
			// can use directly; cancelable true shows a Cancel button whose state reaches the
			// factory through the monitor.
			new ProgressMonitorDialog(parent.getShell()).run(false, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					monitor.beginTask("Drawing map. Please wait...", IProgressMonitor.UNKNOWN);
					mapImage = new LinearSimpleMotifsMapImageFactory(getDisplay(), bs, 0, bs.getLength(), annotations)
							.getImage(monitor);
					monitor.done();
				}
			});
			// Reached only when run returns normally; on an exception the label keeps no image.
			mapLabel.setImage(mapImage);
		} catch (InvocationTargetException | InterruptedException e) {
			// Nothing is shown when the drawing fails or is cancelled.
		}
		// The scrolled composite does not size its content, so the label is sized to its image
		// here. Without an image it takes the label's default size.
		mapLabel.setSize(mapLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Forwarded so the shortcuts still work while the map label has focus.
		for (KeyListener kl : callbackComposite.keyboardShortcutKeyListeners()) {
			mapLabel.addKeyListener(kl);
		}
		// SWT images hold native resources that garbage collection does not free, so the image is
		// disposed together with this composite. The null check covers a failed or cancelled
		// drawing.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (mapImage != null) {
					mapImage.dispose();
				}
			}
		});
	}
}
