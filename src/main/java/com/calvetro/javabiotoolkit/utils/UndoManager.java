/*
 * Keeps the undo and redo history as serialized UndoableAction byte arrays. pushUndoAction checks
 * an action against the types given to registerUndoableAction, serializes it and clears the redo
 * stack. popUndoAction and popRedoAction move the same bytes between the stacks. Each pop hands
 * back a freshly deserialized copy, so changing a returned object never alters the history. Check
 * emptyUndoStack or emptyRedoStack before popping.
 */
package com.calvetro.javabiotoolkit.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Undo and redo stacks of named, registered actions. Each action keeps a serialized copy of its
 * data and parameters, so later changes to the objects pushed do not reach the history.
 */
public class UndoManager {

	private final String name;
	/**
	 * Registering an id again replaces its earlier types.
	 */
	private final Map<String, Class<?>[]> parameterTypes = new HashMap<String, Class<?>[]>();
	/**
	 * The head of each deque is the most recent entry.
	 */
	private final Deque<byte[]> undoStack = new ArrayDeque<byte[]>();
	private final Deque<byte[]> redoStack = new ArrayDeque<byte[]>();

	/**
	 * @param name the name of the program whose edits this history holds
	 */
	public UndoManager(String name) {
		this.name = name;
	}

	/**
	 * Declares an action and the types of the parameters pushed with it.
	 */
	public void registerUndoableAction(String actionId, Class<?>[] parameterTypes) {
		this.parameterTypes.put(actionId, parameterTypes);
	}

	/**
	 * Records an action that is about to be done, and forgets every undone action.
	 * 
	 * @throws IllegalArgumentException when the action is not registered or its parameters do not
	 *             match the registered types
	 */
	public void pushUndoAction(String actionId, Object data, Object[] parameters) throws IOException {
		Class<?>[] types = parameterTypes.get(actionId);
		// An unregistered id or a different parameter count is rejected before anything is stored,
		// so both stacks stay as they were.
		if (types == null || types.length != parameters.length) {
			throw new IllegalArgumentException(name + " cannot record the action " + actionId);
		}
		for (int i = 0; i < types.length; i++) {
			// isInstance is false for null, so a null parameter is always rejected, while a
			// subclass of the registered type passes.
			if (!types[i].isInstance(parameters[i])) {
				throw new IllegalArgumentException(name + ": parameter " + i + " of " + actionId + " is no " + types[i].getName());
			}
		}
		// Serializing fails with an IOException when the data or a parameter is not Serializable;
		// that happens before the redo stack is cleared, so the redo stack survives the failure.
		undoStack.push(serialize(new UndoableAction(actionId, data, parameters)));
		redoStack.clear();
	}

	/**
	 * The latest action, which moves to the redo stack.
	 */
	public UndoableAction popUndoAction() throws IOException {
		// ArrayDeque.pop throws NoSuchElementException on an empty stack.
		byte[] action = undoStack.pop();
		// The bytes move between the stacks unchanged, so undo and redo always restore the
		// snapshot taken at push time.
		redoStack.push(action);
		return deserialize(action);
	}

	/**
	 * The latest undone action, which moves back to the undo stack.
	 */
	public UndoableAction popRedoAction() throws IOException {
		byte[] action = redoStack.pop();
		undoStack.push(action);
		return deserialize(action);
	}

	public boolean emptyUndoStack() {
		return undoStack.isEmpty();
	}

	public boolean emptyRedoStack() {
		return redoStack.isEmpty();
	}

	private static byte[] serialize(UndoableAction action) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		try {
			out.writeObject(action);
		} finally {
			out.close();
		}
		return bytes.toByteArray();
	}

	private static UndoableAction deserialize(byte[] bytes) throws IOException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return (UndoableAction) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	/**
	 * One recorded action: its id, the data it changes and its parameters, such as positions.
	 */
	public static class UndoableAction implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String actionId;
		private final Object data;
		private final Object[] parameters;

		/**
		 * The constructor is package-private, so only UndoManager and its package create actions.
		 */
		UndoableAction(String actionId, Object data, Object[] parameters) {
			this.actionId = actionId;
			this.data = data;
			this.parameters = parameters;
		}

		public String getActionId() {
			return actionId;
		}

		public Object getData() {
			return data;
		}

		public Object[] getParameters() {
			return parameters;
		}
	}
}
