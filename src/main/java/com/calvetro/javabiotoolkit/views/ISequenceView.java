package com.calvetro.javabiotoolkit.views;

import org.eclipse.swt.custom.StyledTextContent;

/**
 * A formatted, read-only text of a sequence that a StyledText shows directly. The text is made of
 * row groups of getLineSkip() lines: a pad line, where the position numbers are painted, then one
 * line for each row the view shows. A content line holds up to a line's worth of residues, with a
 * delimiter after every block of ten.
 */
public interface ISequenceView extends StyledTextContent {
}
