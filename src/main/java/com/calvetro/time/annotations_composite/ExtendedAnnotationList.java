/*
 * Wraps one group of annotations as a table row: the constructor builds the row's description and
 * a strand or frame label from the group and its sequence, and the getters derive start, end and
 * length from the first and last annotation. The list must not be empty, since every path reads
 * index 0. Rows start checked, and both the flag and the description can be changed afterwards.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.ProteinSequence;

import java.util.List;

public class ExtendedAnnotationList {

	private List<Annotation> annotationList;
	private String description, location;
	private boolean checked;

	public ExtendedAnnotationList(List<Annotation> annotationList, BioSequence bs) {
		StringBuilder descriptionSB = new StringBuilder();
		// With several annotations, each adds "description (start..end) ; " and the last three
		// characters, the trailing " ; ", are then cut; e.g. two parts give "A (1..9) ; B
		// (12..30)".
		if (annotationList.size() > 1) {
			for (Annotation annotation : annotationList) {
				descriptionSB.append(annotation.getDescription() + " (" + annotation.humanReadableStart() + ".." + annotation.humanReadableEnd() + ") ; ");
			}
			descriptionSB.delete(descriptionSB.length() - 3, descriptionSB.length());

		} else {
			descriptionSB.append(annotationList.get(0).getDescription());
		}
		this.description = descriptionSB.toString();

		StringBuilder locationSB = new StringBuilder();
		// A sequence that is neither DNA nor protein leaves the location empty.
		if (bs instanceof DNASequence) {
			if (annotationList.get(0).getProteinProduct() == false) {
				locationSB.append("Nucleotides");
				if (annotationList.get(0).getComplement() == false) {
					locationSB.append("+");
				} else {
					locationSB.append("-");
				}
			} else {
				locationSB.append("Frame ");
				if (annotationList.get(0).getComplement() == false) {
					locationSB.append("+");
					// On the plus strand the frame is the start index mod 3, plus one; e.g. start
					// 7 gives 7%3=1, so "Frame +2".
					switch (annotationList.get(0).getRange().x%3) {
					case 0:
						locationSB.append("1");
						break;
					case 1:
						locationSB.append("2");
						break;
					case 2:
						locationSB.append("3");
						break;
					}
				} else {
					locationSB.append("-");
					// On the minus strand the start is counted back from the sequence's last
					// index; e.g. length 100 and start 95 give (99-95)%3=1, so "Frame -2".
					switch ((bs.getLength()-1-annotationList.get(0).getRange().x)%3) {
					case 0:
						locationSB.append("1");
						break;
					case 1:
						locationSB.append("2");
						break;
					case 2:
						locationSB.append("3");
						break;
					}
				}
			}
		} else if (bs instanceof ProteinSequence) {
			locationSB.append("Amino acids");
		}
		this.location = locationSB.toString();
		
		this.annotationList = annotationList;
		this.checked = true;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getDescription() {
		return description;
	}
	
	public String getLocation() {
		return location;
	}

	public int getStart() {
		return annotationList.get(0).getRange().x;
	}

	public int getEnd() {
		return annotationList.get(annotationList.size()-1).getRange().y;
	}

	public int getLength() {
		// Span from the first annotation's start to the last one's end, taken as an absolute value
		// whatever their order. An ORF's end is the first base of its stop codon, which it covers
		// too.
		return Math.abs(annotationList.get(annotationList.size()-1).getRange().y - annotationList.get(0).getRange().x)
				+ (getLastAnnotation().getProteinProduct() ? 3 : 0);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setDescription(String description) {
		this.description = description;		
	}

	public Annotation getFirstAnnotation() {
		return annotationList.get(0);
	}

	public Annotation getLastAnnotation() {
		return annotationList.get(annotationList.size() - 1);
	}

	public List<Annotation> getAnnotations() {
		return annotationList;
	}	
}
