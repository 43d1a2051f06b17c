package com.calvetro.time.annotations_composite;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Abstract class for the tabs composing the AnnotationsComposite.
 */
public abstract class AnnotationsCompositeTab extends Composite {
	AnnotationsCompositeTab(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Subclasses return the rows whose check box is currently set.
	 */
	public abstract List<ExtendedAnnotationList> getCheckedAnnotations();
}
