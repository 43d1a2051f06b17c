/*
 * Shows the checked ORF rows on the same linear map as motifs by passing every argument unchanged
 * to MotifsMapComposite; it adds no drawing or state of its own.
 */
package com.calvetro.time.annotations_composite.maps;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.annotations_composite.ExtendedAnnotationList;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * The linear map of checked ORFs; ORFs are drawn as any other annotation.
 */
public class ORFsMapComposite extends MotifsMapComposite {

	public ORFsMapComposite(Composite parent, TimeMainComposite callbackComposite, int style,
			List<ExtendedAnnotationList> annotations, BioSequence bs) {
		super(parent, callbackComposite, style, annotations, bs);
	}
}
