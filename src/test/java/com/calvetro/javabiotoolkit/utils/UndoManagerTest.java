/*
 * Checks an UndoManager with two registered action ids. Each pushed action carries its data and
 * parameters. Undo moves the latest action onto the redo stack, redo moves it back, and a new push
 * clears redo.
 */
package com.calvetro.javabiotoolkit.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;

import org.junit.jupiter.api.Test;

class UndoManagerTest {

	/**
	 * Each action id is registered with its parameter types before any push uses it.
	 */
	private UndoManager timeUndoManager() {
		UndoManager um = new UndoManager("TIME");
		um.registerUndoableAction("InsertResidue", new Class[] { Integer.class });
		um.registerUndoableAction("RemoveSubsequence", new Class[] { Integer.class, Integer.class });
		return um;
	}

	@Test
	void undoAndRedoMoveActionsBetweenTheStacks() throws Exception {
		UndoManager um = timeUndoManager();
		DNASequence removed = new DNASequence("ACG");
		um.pushUndoAction("InsertResidue", DNABase.T, new Object[] { 4 });
		// The parameters 2 and 5 are read back by index below.
		um.pushUndoAction("RemoveSubsequence", removed, new Object[] { 2, 5 });
		// The history keeps the data as it was pushed.
		removed.add(0, DNABase.A);
		// The latest push comes out first and goes onto the redo stack, which is why that stack is
		// no longer empty.
		UndoManager.UndoableAction action = um.popUndoAction();
		assertEquals("RemoveSubsequence", action.getActionId());
		assertEquals("ACG", action.getData().toString());
		assertEquals(5, action.getParameters()[1]);
		assertFalse(um.emptyRedoStack());
		// Redo returns the same action to the undo stack, so the next undo pops it again.
		assertEquals("RemoveSubsequence", um.popRedoAction().getActionId());
		assertTrue(um.emptyRedoStack());
		assertEquals("RemoveSubsequence", um.popUndoAction().getActionId());
		// Both actions now sit on the redo stack, and undo is empty.
		assertEquals(DNABase.T, um.popUndoAction().getData());
		assertTrue(um.emptyUndoStack());
		// A new edit forgets what was undone.
		um.pushUndoAction("InsertResidue", DNABase.A, new Object[] { 0 });
		// Redo held two actions just before, so this push cleared them.
		assertTrue(um.emptyRedoStack());
	}
}
